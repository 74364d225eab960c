/*
 * Abstract activity that subclasses complete through template hooks. onCreate first checks the
 * permissions named by startWithPermission, then builds the shared helpers, styles the status bar,
 * sets the layout from setContentViewId, and calls setView and then load. onResume and onPause
 * forward to resume and pause. Permission results reach the listener set with setIPermission. The
 * image, download, toast and loading methods are thin wrappers over helpers built in onCreate, so
 * they work only after it has completed.
 */
package me.tx.speeddev.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import me.tx.speeddev.network.IResponse;
import me.tx.speeddev.network.ParamList;
import me.tx.speeddev.utils.Downloader;
import me.tx.speeddev.utils.LoadingController;
import me.tx.speeddev.utils.PermissionLoader;
import me.tx.speeddev.utils.PicassoLoader;
import me.tx.speeddev.utils.ShareGetter;
import me.tx.speeddev.utils.Toaster;

public abstract class BaseActivity extends AppCompatActivity implements PicassoLoader.IDefult, LoadingController.ILoadSrc {

    /*
     * Permission
     * */
    PermissionLoader permissionLoader;
    /**
     * These helpers stay null until onCreate reaches them, and stay null for good if the startup
     * permission check fails and onCreate returns early.
     */
    PicassoLoader picassoLoader;
    Downloader downloader;
    Toaster toaster;
    LoadingController loadingController;
    ShareGetter shareGetter;
    /**
     * The first code goes with requests from loadPermissionForResult; the second goes with the
     * unknown-sources settings screen opened by downloadApk.
     */
    public static final int PERMISSION_REQUEST_CODE = 1990;
    public static final int PERMISSION_REQUEST_INSTALL = 1991;
    /**
     * Receives the outcome of every permission result; while it is null, results are dropped.
     */
    IPermission iPermission = null;

    /**
     * Joins the asset's lines with no separator, so line breaks are lost. On any exception it
     * prints the trace and returns an empty string, which cannot be told apart from an empty file.
     */
    public String readAssets(String fileNam) {
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getResources().getAssets().open(fileNam));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the check because the check needs it; it is the only helper that exists
        // when the check fails.
        permissionLoader = new PermissionLoader(this);
        String[] permissions = startWithPermission();
        if (permissions.length > 0) {
            // A false result closes the activity before any layout is set, so setView and load
            // never run.
            if (!permissionLoader.Load(permissions)) {
                finish();
                return;
            }
        }
        picassoLoader = PicassoLoader.getInstance(this);
        downloader = new Downloader();
        toaster = new Toaster(this);
        loadingController = new LoadingController(this, this);
        shareGetter = new ShareGetter(this);
        stateBarSet(getStateBarLight());
        setContentView(setContentViewId());
        setView();
        load();
    }

    public boolean loadPermission(String[] permissions) {
        return permissionLoader.Load(permissions);
    }

    /**
     * Same check as loadPermission, but it also passes PERMISSION_REQUEST_CODE to the loader.
     */
    public boolean loadPermissionForResult(String[] permissions) {
        return permissionLoader.Load(permissions, PERMISSION_REQUEST_CODE);
    }

    public void setIPermission(IPermission iPermission) {
        this.iPermission = iPermission;
    }

    public void loadImg(final String url, final ImageView imageView) {
        picassoLoader.loadImg(url, imageView);
    }

    public void loadImg(final File file, ImageView imageView) {
        picassoLoader.loadImg(file, imageView);
    }


    public void loadImg(final int res, ImageView imageView) {
        picassoLoader.loadImg(res, imageView);
    }

    public void loadImg(final Uri uri, ImageView imageView) {
        picassoLoader.loadImg(uri, imageView);
    }

    /**
     * An empty string goes as the third argument; a false result from the downloader shows a
     * failure toast.
     */
    public void download(String url) {
        if (!downloader.downloadFile(url, this, "")) {
            toast("下载失败");
        }
    }

    public void download(String url, String fileName) {
        if (!downloader.downloadFile(url, this, fileName)) {
            toast("下载失败");
        }
    }

    /**
     * Below Android O, hasInstall stays true and the download proceeds directly. From O on, if the
     * app may not install packages, this opens the unknown-sources settings page for this package
     * under PERMISSION_REQUEST_INSTALL and returns false, so the caller has to try again after the
     * user grants it. The method returns true only when the downloader reports success.
     */
    public boolean downloadApk(String url) {
        boolean hasInstall = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasInstall = getPackageManager().canRequestPackageInstalls();
        }
        if (!hasInstall) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(intent, PERMISSION_REQUEST_INSTALL);
            return false;
        } else {
            if (!downloader.downloadFile(url, this, "application/vnd.android.package-archive")) {
                toast("下载失败");
                return false;
            }
            return true;
        }
    }

    public ShareGetter getShareGetter() {
        return shareGetter;
    }

    public abstract boolean getStateBarLight();

    public abstract int setContentViewId();

    public abstract void setView();

    public abstract void load();

    public abstract void resume();

    public abstract void pause();

    public abstract String[] startWithPermission();

    public abstract void req(String url, ParamList paramList, IResponse iResponse);

    public void toast(String text) {
        toaster.showToast(text);
    }

    /**
     * Posting to the UI thread lets this be called from any thread; the null check covers an
     * onCreate that returned early.
     */
    public void showLoad() {
        if (loadingController == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingController.show();
            }
        });
    }

    public void showLoad(final boolean hasCancel) {
        if (loadingController == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingController.show(hasCancel);
            }
        });
    }

    public void dismissLoad() {
        if (loadingController == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingController.dismiss();
            }
        });
    }

    /**
     * From KitKat on, the status bar is made translucent. Passing true requests dark status bar
     * icons through the light flag. Otherwise only the layout-stable flag is set, which replaces
     * the light flag.
     */
    private void stateBarSet(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (light) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Each of these replaces the whole system UI visibility value, so any flags set earlier are
     * cleared.
     */
    public void changeStatusBarLight() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void changeStatusBarDark() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading dialog is closed before the subclass pause hook runs.
        loadingController.dismiss();
        pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ok stays true only if every entry is granted, so an empty result counts as granted. The
        // request code is not checked, so results from any request reach the listener.
        boolean ok = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                ok = false;
            }
        }
        if (iPermission != null) {
            if (ok) {
                iPermission.ok();
            } else {
                iPermission.no();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from onRequestPermissionsResult: ok when all permissions were granted, no otherwise.
     */
    public interface IPermission {
        void ok();

        void no();
    }
}
