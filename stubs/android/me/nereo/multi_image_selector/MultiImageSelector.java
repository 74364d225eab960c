// A small stand-in for multi_image_selector (me.nereo), which no registry serves.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens MultiImageSelectorActivity, which always returns one path.
 */
public class MultiImageSelector {
    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    // The stand-in has no camera entry.
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), requestCode);
    }
}
