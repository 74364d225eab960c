package me.tx.speeddev.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-screen popup holding the subclass's layout; Back or an outside touch dismisses it.
 */
public abstract class BasePopupWindow {
    private Context context;
    private PopupWindow window;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    public abstract int getPopupWindowResourceId();

    public abstract void popupWindowSet(View view);

    public void initPopWindowDown() {
        View view = LayoutInflater.from(context).inflate(getPopupWindowResourceId(), null);
        popupWindowSet(view);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopBottom(View view) {
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
