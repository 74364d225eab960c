package me.tx.speeddev.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores clicks that come within a second of the last accepted one.
 */
public abstract class OneClicklistener implements View.OnClickListener {
    private long lastClick = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < 1000) {
            return;
        }
        lastClick = now;
        click(v);
    }

    public abstract void click(View v);
}
