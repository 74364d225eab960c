/*
 * Text view for action bar buttons; init sets the title, a size in density-independent units, a
 * color resource, centered gravity, 10 dp of left and right padding converted to pixels by DPPX,
 * and the click listener.
 */
package me.tx.speeddev.ui.actionbar;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import me.tx.speeddev.utils.DPPX;

public class TextClick extends AppCompatTextView {
    public TextClick(Context context) {
        super(context);
    }

    public TextClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void init(String title,int size,int color,OnClickListener onClickListener){
        setText(title);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
        // color is a resource id, not an ARGB value, so it is resolved through the resources
        // before use.
        setTextColor(getResources().getColor(color));
        setGravity(Gravity.CENTER);
        setPadding(DPPX.dip2px(getContext(),10),0,DPPX.dip2px(getContext(),10),0);
        setOnClickListener(onClickListener);
    }
}
