package me.tx.speeddev.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Callable from any thread; on the main thread the toast shows at once, from others it is posted
 * to the main looper. Each Toaster reuses one Toast, so a new text replaces the one showing
 * instead of queueing behind it.
 */
public class Toaster {
    private Toast toast;
    private Context context;

    public Toaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showToast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
                toast.setText(text == null ? "" : text);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
