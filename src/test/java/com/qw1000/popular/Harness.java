package com.qw1000.popular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qw1000.popular.activity.LoginActivity;
import com.qw1000.popular.activity.MainActivity;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Runs the app in Robolectric against the back-end stand-in: a fresh stand-in per test (or the one named by
 * -Dbackend.port), reached through the JVM's HTTP proxy setting with the app's URLs unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Backend backend;
    /** Every activity start seen so far, oldest first. */
    protected final List<Intent> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        String port = System.getProperty("backend.port");
        if (port == null) {
            backend = Backend.start(0);
            port = "" + backend.port();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: answers come back from worker threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets a request started by the screen come back, without waiting for anything in particular. */
    protected void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drainStarted() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(i);
        }
    }

    /** Waits until the app starts the given screen and returns (and forgets) the intent that started it. */
    protected Intent waitStarted(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + screen.getSimpleName(), () -> {
            drainStarted();
            for (Intent i : started) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        started.remove(found[0]);
        return found[0];
    }

    /** True when the screen has been started since the last look (nothing waited for). */
    protected boolean wasStarted(Class<? extends Activity> screen) {
        drainStarted();
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(app(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen a started intent names, as the platform would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) {
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks as a user does: OneClicklistener ignores a second click within a second. */
    protected void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void waitToast(String expected) {
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A page started 4 s after another: the first page's 5 s check spares it, and its own closes the screen. */
    protected void pageStartedBeforeTimeout(WebView web, Activity screen) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://page.example/1", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        client.onPageStarted(web, "http://page.example/2", null); // a link followed, or a redirect
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        assertEquals("连接超时", lastToast());
    }

    /** The first link of a shared mail's body, which is formatted text with no markup left in it. */
    protected String mailLink(Intent mail) {
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertFalse(body.toString().contains("<"));
        return body.getSpans(0, body.length(), URLSpan.class)[0].getURL();
    }

    protected JSONArray table(String name) {
        return backend.db.getJSONArray(name);
    }

    protected JSONObject row(String table, String field, String value) {
        for (int i = 0; i < table(table).size(); i++) {
            if (value.equals(table(table).getJSONObject(i).getString(field))) {
                return table(table).getJSONObject(i);
            }
        }
        return null;
    }

    /** Test code alone may do this: the seeded company's VIP has expired. */
    protected void makeVipValid() {
        table("companies").getJSONObject(0).put("vip_time", LocalDate.now().plusYears(1).toString());
    }

    /** Logs in through LoginActivity as a user does and returns the MainActivity it opens. */
    protected MainActivity login(String phone) {
        LoginActivity login = open(LoginActivity.class);
        ((android.widget.CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        type(login, R.id.id, phone);
        type(login, R.id.password, "123456");
        click(login.findViewById(R.id.login));
        return follow(waitStarted(MainActivity.class));
    }

    /** Logs in with a valid VIP, the state every job behind the check starts from. */
    protected MainActivity loginValid(String phone) {
        makeVipValid();
        MainActivity main = login(phone);
        settle();
        assertEquals(false, main.isFinishing());
        return main;
    }

    /** The first view of the given type under root (root included), or null. */
    protected static <V> V viewOfType(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = viewOfType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView under root showing exactly this text (e.g. an action bar's 添加 or 导出), or null. */
    protected static TextView viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row at the position, scrolled into view and laid out. */
    protected View rowView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the platform would. */
    protected void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the screen's page bridge (window.result) as the page's script does. */
    protected static void bridge(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("result");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GETs a page, or POSTs a form as a page's script does, through the stand-in; returns the body. */
    protected static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens a spinner's popup (RecyclerPop) and taps the entry with this name. */
    protected void pick(View spinner, String name) {
        click(spinner);
        RecyclerView rows = (RecyclerView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (((TextView) rowView(rows, i)).getText().toString().equals(name)) {
                click(rowView(rows, i));
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The screen's fragment of the given type (e.g. a MainActivity tab). */
    protected static <T> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Answers the image picker the screen opened, as the picker would: RESULT_OK with the path of a real PNG
     * (width x 1 pixels, so the width tells pictures apart) made in a temp folder. Returns the file.
     */
    protected java.io.File pickImage(Activity screen, int width) throws java.io.IOException {
        Intent picker = waitStarted(me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("picked").toFile(), "picked.png");
        file.getParentFile().deleteOnExit();
        file.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(me.nereo.multi_image_selector.MultiImageSelectorActivity.EXTRA_RESULT, paths));
        return file;
    }

    /**
     * Width of the picture the view shows (-1 for none), moving the test clock on a little: Picasso hands decoded
     * pictures to the views in batches 200 ms apart.
     */
    protected static int shownWidth(android.widget.ImageView image) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        android.graphics.drawable.Drawable shown = image.getDrawable();
        return shown instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth() : -1;
    }

    protected static final String MAIN = "13800000001";
    protected static final String SUB = "13800000002";
}
