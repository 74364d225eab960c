package me.tx.speeddev.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * One dialog per activity, showing the app's loading layout. Call on the UI thread.
 */
public class LoadingController {
    private Activity activity;
    private ILoadSrc iLoadSrc;
    private Dialog dialog;

    public LoadingController(Activity activity, ILoadSrc iLoadSrc) {
        this.activity = activity;
        this.iLoadSrc = iLoadSrc;
    }

    public void show() {
        show(true);
    }

    public void show(boolean hasCancel) {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(iLoadSrc.srcLayout());
        }
        dialog.setCancelable(hasCancel);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface ILoadSrc {
        int srcImgId();

        int srcLayout();
    }
}
