package me.tx.speeddev.utils;

import android.content.Context;

public class DPPX {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
