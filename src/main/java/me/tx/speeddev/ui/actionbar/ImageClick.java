/*
 * Image view for action bar buttons, set up after construction by one of two init overloads. Both
 * overloads scale the image down to fit without enlarging it and attach the click listener. The
 * image comes either from a drawable resource or from a URL loaded through the given BaseActivity.
 */
package me.tx.speeddev.ui.actionbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import me.tx.speeddev.ui.activity.BaseActivity;

public class ImageClick extends AppCompatImageView {
    public ImageClick(Context context) {
        super(context);
    }

    public ImageClick(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageClick(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void init(int res,OnClickListener onClickListener){
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(res);
        setOnClickListener(onClickListener);
    }
    /**
     * The activity must have passed its onCreate setup, because loadImg hands the URL to the image
     * loader created there.
     */
    public void init(String url,BaseActivity baseActivity,OnClickListener onClickListener){
        setScaleType(ScaleType.CENTER_INSIDE);
        baseActivity.loadImg(url,this);
        setOnClickListener(onClickListener);
    }
}
