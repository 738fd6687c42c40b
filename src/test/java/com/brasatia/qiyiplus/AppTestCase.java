package com.brasatia.qiyiplus;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.utils.ActivityStack;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import stub.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in server for the whole run, which the app's "qiyiplus.server"
 * setting points every request at; its state and the app's static state are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StandInServer server;

    /** Runs before Robolectric creates the first test's Application, which reads the setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer().start(0);
            System.setProperty("qiyiplus.server", server.url());
        }
    }

    @Before
    public void clearState() throws Exception {
        // The date pickers open on the system clock's today, as on a phone.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        synchronized (server) {
            server.tables.clear();
            server.sessions.clear();
        }
        ActivityStack.stack.clear();
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        for (String[] field : new String[][]{{"com.brasatia.qiyiplus.c.LoginPreferences", "instance"},
                {"com.brasatia.qiyiplus.utils.ToastHelper", "toast"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Lets every request still on its way arrive while this test runs, so that none reaches the next one. */
    @After
    public void finishRequests() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A content provider that holds nothing; a test's provider overrides what it answers. */
    public static class EmptyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Stands in for the phone's media scanner. Below targetSdk 30, starting a camera intent whose output
     * is a file:// address scans that file first; the scanned file keeps its address here.
     */
    public static class MediaScanner extends EmptyProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** Runs the main looper, as the app's callbacks arrive on it, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start another and returns that Intent. */
    protected static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The texts (or, where empty, the hints) of every TextView shown on the screen, one per line. */
    protected static String screenText(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) text.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Waits for a shown view with the text and clicks it, or the nearest view holding it that takes clicks. */
    protected static void clickText(Activity screen, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = shown(screen.getWindow().getDecorView(), text)) != null);
        View view = found[0];
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The first shown TextView under the view whose text, trimmed, is the given one, or null. */
    protected static View shown(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }
}
