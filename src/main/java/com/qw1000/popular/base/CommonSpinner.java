/*
 * A centered dropdown built in code. setAdapter takes the list returned by getData and puts a
 * default entry with id "0" at index 0. init then creates the label, the arrow and a RecyclerPop
 * popup over that list. Tapping opens the popup. A choice updates the label, calls adapter.click,
 * and records the name and id. changeText and refresh work on the views made by init, so both need
 * setAdapter to have run first.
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

public class CommonSpinner extends RelativeLayout {
    TextView text;
    ImageView updown;
    RecyclerPop recyclerPop;
    Adapter adapter;
    /**
     * After setAdapter this is the same list object that getData returned. No copy is made here,
     * so the default entry is inserted into that list.
     */
    ArrayList<NameId> nameIdArrayList = new ArrayList<>();
    String name = "";
    String id = "0";

    public CommonSpinner(Context context) {
        super(context);
    }

    public CommonSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonSpinner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always at index 0 with id "0", the same id the view starts with before any choice.
     */
    NameId defult;

    public String getSelectName() {
        return name;
    }

    public String getSelectId() {
        return id;
    }


    /**
     * Until this runs there is no popup and no tap listener. A second call builds new views and a
     * new popup from the data returned then.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        nameIdArrayList = this.adapter.getData();
        defult = new NameId(adapter.defult(), "0");
        nameIdArrayList.add(0, defult);
        init();

    }

    /**
     * Changes only the label. The stored name and id keep the last popup choice, and text is null
     * until setAdapter has run.
     */
    public void changeText(String str) {
        text.setText(str);
    }

    private void init() {
        // Clearing the children first lets setAdapter run again without duplicating the label and
        // arrow.
        removeAllViews();
        text = new TextView(getContext());
        text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setTextColor(getResources().getColor(R.color.base));
        // The first label is the default text, while getSelectName still returns "" until a row is
        // picked.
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

            // Position 0 is the default entry, so picking it reports id "0". adapter.click runs
            // before name and id are updated, so getSelectName inside click still returns the
            // previous choice.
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
                recyclerPop.showPop(CommonSpinner.this);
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
         * Only the names are compared, so NameId("A","1") equals NameId("A","2").
         */
        @Override
        public boolean equals(Object obj) {
            if (((NameId) obj).name.equals(name)) {
                return true;
            }
            return false;
        }
    }

    /**
     * recyclerPop is created only in init, so call this only after setAdapter.
     */
    public void refresh() {
        recyclerPop.refresh();
    }
}
