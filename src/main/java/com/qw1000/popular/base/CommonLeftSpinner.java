/*
 * A left-aligned dropdown built entirely in code. setAdapter copies the adapter's items into a
 * private list and puts a default entry with id "0" at index 0. init then rebuilds the label, the
 * arrow and a RecyclerPop popup that reads that list. Tapping the view opens the popup. Choosing a
 * row updates the label, reports the choice to the adapter, and stores it as the current
 * selection. Until a row is picked or setSelect is called, getSelectName returns "" and
 * getSelectId returns "0".
 */
package com.qw1000.popular.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qw1000.popular.R;

import java.util.ArrayList;

import me.tx.speeddev.utils.DPPX;

public class CommonLeftSpinner extends RelativeLayout {
    TextView text;
    ImageView updown;
    RecyclerPop recyclerPop;
    Adapter adapter;
    /**
     * Holds a copy of the adapter's data. The default is inserted into this copy, so the list
     * returned by getData is not changed here.
     */
    ArrayList<NameId> nameIdArrayList = new ArrayList<>();
    String name = "";
    String id = "0";

    public CommonLeftSpinner(Context context) {
        super(context);
    }

    public CommonLeftSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonLeftSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always the first entry. Its id is "0", which matches the id the view starts with.
     */
    NameId defult;

    public String getSelectName() {
        return name;
    }

    public String getSelectId() {
        return id;
    }

    /**
     * Only the stored name and id change. The label text stays the same and adapter.click is not
     * called.
     */
    public void setSelect(NameId nameId) {
        name = nameId.name;
        id = nameId.id;
    }

    /**
     * No popup or tap listener exists until this runs. Calling it again replaces every child view
     * and the popup with ones built from the adapter's current data.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        nameIdArrayList.clear();
        nameIdArrayList.addAll(adapter.getData());
        defult = new NameId(adapter.defult(), "0");
        nameIdArrayList.add(0, defult);
        init();

    }

    /**
     * Removing the children first stops repeated setAdapter calls from stacking extra labels and
     * arrows.
     */
    private void init() {
        removeAllViews();
        // 15 dp of padding on each side keeps the label and arrow away from the edges. The arrow
        // also gets a 5 dp right margin.
        setPadding(DPPX.dip2px(getContext(), 15), 0, DPPX.dip2px(getContext(), 15), 0);
        text = new TextView(getContext());
        text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setTextColor(getResources().getColor(R.color.grey));
        // The label starts with the default text even if setSelect was called earlier. Only a
        // popup choice changes the label.
        text.setText(defult.name);
        addView(text);
        updown = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.setMargins(0, 0, DPPX.dip2px(getContext(), 5), 0);
        updown.setLayoutParams(lp);
        updown.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        updown.setImageResource(R.mipmap.updown);
        addView(updown);
        recyclerPop = new RecyclerPop(getContext(), new RecyclerPop.IDealList() {
            @Override
            public int getItemCount() {
                return nameIdArrayList.size();
            }

            @Override
            public void setHolder(RecyclerPop.SelectHolder holder, int position) {
                holder.textView.setText(nameIdArrayList.get(position).name);
            }

            // The position indexes the copied list, so position 0 is the default entry and sends
            // id "0" to the adapter. adapter.click runs before name and id are updated, so
            // getSelectId inside click still returns the previous choice.
            @Override
            public void onClick(int position) {
                text.setText(nameIdArrayList.get(position).name);
                adapter.click(nameIdArrayList.get(position).name, nameIdArrayList.get(position).id);
                name = nameIdArrayList.get(position).name;
                id = nameIdArrayList.get(position).id;
            }
        });
        recyclerPop.initPopWindow();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerPop.showPop(CommonLeftSpinner.this);
            }
        });
    }

    public interface Adapter {
        ArrayList<NameId> getData();

        String defult();

        void click(String name, String id);
    }

    public static class NameId {
        public String name = "";
        public String id = "";

        public NameId(String name, String id) {
            this.name = name;
            this.id = id;
        }


        /**
         * Only names are compared. For example, NameId("A","1") equals NameId("A","2").
         */
        @Override
        public boolean equals(Object obj) {
            if (((NameId) obj).name.equals(name)) {
                return true;
            }
            return false;
        }
    }
}
