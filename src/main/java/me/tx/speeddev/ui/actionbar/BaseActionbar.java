package me.tx.speeddev.ui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.tx.speeddev.utils.DPPX;

/**
 * A bar with a centred title and a left and a right slot. init must run before the other calls.
 */
public class BaseActionbar extends RelativeLayout {
    TextView title;
    LinearLayout left;
    LinearLayout right;

    public BaseActionbar(Context context) {
        super(context);
    }

    public BaseActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Activity activity, String title) {
        // The null check means the views are created only once, so a second init does not add a
        // duplicate title or slots.
        if (this.title == null) {
            this.title = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            this.title.setLayoutParams(lp);
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            this.title.setSingleLine();
            this.title.setEllipsize(TextUtils.TruncateAt.END);
            // The title is added before the slots, so the slots draw above it where they overlap.
            addView(this.title);
            left = slot(ALIGN_PARENT_LEFT);
            right = slot(ALIGN_PARENT_RIGHT);
        }
        this.title.setText(title);
        left.removeAllViews();
        right.removeAllViews();
    }

    private LinearLayout slot(int align) {
        LinearLayout slot = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(align);
        slot.setLayoutParams(lp);
        slot.setGravity(Gravity.CENTER_VERTICAL);
        addView(slot);
        return slot;
    }

    public void setLeftView(List<View> views) {
        fill(left, views);
    }

    public void setRightView(List<View> views) {
        fill(right, views);
    }

    private void fill(LinearLayout slot, List<View> views) {
        // Clearing first makes each call a replacement; an empty list leaves the slot empty.
        slot.removeAllViews();
        for (View view : views) {
            // at least 44dp wide, so a bare icon gets a usable touch area
            view.setMinimumWidth(DPPX.dip2px(getContext(), 44));
            slot.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setTitleColor(int colorResId) {
        // Takes a colour resource id, not a colour value; a raw colour fails the resource lookup.
        title.setTextColor(getResources().getColor(colorResId));
    }
}
