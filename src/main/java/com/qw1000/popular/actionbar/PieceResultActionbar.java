/*
 * Builds a white-on-base-colour action bar with a back arrow on the left and one text button on
 * the right. The back arrow finishes the hosting activity. A tap on the text button is forwarded
 * to an ILeadOut callback. The host creates the view, registers the callback with setLeadOut, and
 * calls init to fill it. The callback field is read only when the button is tapped, so it can be
 * set before or after init, as long as it is set before the first tap.
 */
package com.qw1000.popular.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.qw1000.popular.R;

import java.util.ArrayList;

import me.tx.speeddev.ui.actionbar.BaseActionbar;
import me.tx.speeddev.ui.actionbar.ImageClick;
import me.tx.speeddev.ui.actionbar.TextClick;
import me.tx.speeddev.utils.OneClicklistener;

public class PieceResultActionbar extends BaseActionbar {
    public PieceResultActionbar(Context context) {
        super(context);
    }

    public PieceResultActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieceResultActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PieceResultActionbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Receiver for taps on the right-side text button; it stays null until setLeadOut is called.
     */
    ILeadOut iLeadOut;
    public void setLeadOut(ILeadOut iLeadOut) {
        this.iLeadOut=iLeadOut;
    }

    /**
     * The base init runs first so the title and base layout exist before the side views and
     * colours are applied on top of them.
     */
    @Override
    public void init(final Activity activity, String title) {
        super.init(activity, title);
        ImageClick imageClick_back=new ImageClick(activity);
        imageClick_back.init(R.mipmap.ybai,new OneClicklistener(){

            @Override
            public void click(View view) {
                activity.finish();
            }
        });

        // Side views are handed over as lists; the back arrow is the only left item and the text
        // button is the only right item.
        ArrayList<View> left=new ArrayList<>();
        left.add(imageClick_back);
        setLeftView(left);
        TextClick textClick=new TextClick(activity);
        textClick.init("查看全部",14,R.color.white,new OneClicklistener() {
            @Override
            public void click(View view) {
                iLeadOut.leadOut();
            }
        });
        ArrayList<View> right=new ArrayList<>();
        right.add(textClick);
        setRightView(right);
        setTitleColor(R.color.white);
        setBackgroundColor(getResources().getColor(R.color.base));
    }
    /**
     * Implemented by the host screen to act on the right-side text button.
     */
    public interface ILeadOut{
        void leadOut();
    }
}
