/*
 * An empty Application subclass; it adds nothing to android.app.Application.
 */
package me.tx.speeddev.ui;

import android.app.Application;

public class BaseApplication extends Application {
}
