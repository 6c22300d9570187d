/*
 * Drives the app under Robolectric as a stack of ActivityControllers. push opens a screen and
 * stops the one below it. settle repeatedly idles the main looper, turns each started intent into
 * a pushed screen (or an entry in outside when it names no component), and tears down finished
 * screens, returning their results and resuming what lies beneath. Every public step (open, click,
 * back, tab) ends with settle. await repeats settle until a condition holds, so tests only look at
 * a state with nothing more pending.
 */
package cn.talbevan.dmlocator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.root.LaunchActivity;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.stubserver.StubServer;

/**
 * Runs the app as a person would under Robolectric: the backend stand-in on a loopback port, the
 * app from LaunchActivity, every started screen opened in turn (the one below paused), a finished
 * screen closed, its result handed back, and the one below it resumed.
 */
public final class AppRun {

    /**
     * Granted in the constructor; StartTest also treats this order as matching the result arrays
     * it passes.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

    public final StubServer server;
    /**
     * Ordered bottom to top: the last controller is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for screens of other apps (album, browser), in the order they were sent. */
    public final List<Intent> outside = new ArrayList<>();
    /** Screens created but never started. */
    private final Set<Activity> created = new HashSet<>();

    public AppRun() throws IOException {
        server = StubServer.start(0);
        // The Application has started: its requests go to the stand-in from here on.
        URLCenter.serviceUrl = server.baseUrl();
        // Granting every permission up front makes checkSelfPermission answer granted in the
        // screens.
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** LaunchActivity, then every screen it leads to; returns the screen on top. */
    public Activity launch() {
        return open(new Intent(app(), LaunchActivity.class));
    }

    /** Opens a screen as startActivity would, then settles. */
    public Activity open(Intent intent) {
        push(intent);
        return settle();
    }

    /**
     * Signs in with a phone number and the stand-in's code on the forced login screen the start
     * leads to; returns the screen then on top (the QR scanner for a first-time user).
     */
    public Activity signIn(final String phone) throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        click(R.id.acp_verifi);
        // The code exists only once the server has handled the request the click sends, so the
        // test polls for it.
        await(() -> server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.verification)).setText(server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(R.id.login);
        // Waits until the login screen has left the top, whatever screen replaces it.
        return await(() -> !(top() instanceof LoginRegisterActivity));
    }

    /**
     * A user of the stand-in signed in with a phone code outside the app (loginType 2 unless the
     * name/value pairs of login say otherwise, e.g. a social id to bind); returns the user id.
     */
    public int account(String phone, String... login) throws Exception {
        server.call(0, "user/sendcode", "phone", phone);
        String[] p = {"loginType", "2", "identifier", phone, "phone", phone, "messageCode", server.lastCode(phone)};
        // For example, with login = {"loginType", "3"}, copyOf grows p from 8 to 10 entries padded
        // with nulls. arraycopy then fills positions 8 and 9, so both loginType pairs are sent.
        p = Arrays.copyOf(p, p.length + login.length);
        System.arraycopy(login, 0, p, 8, login.length);
        return server.call(0, "user/login", p).getJSONObject("items").getInt("userid");
    }

    /** Taps the tab of the home page on top (0 位置, 1 轨迹, 2 追踪, 3 我的). */
    public Activity tab(int index) {
        TabLayout tabs = top().findViewById(R.id.home_tabLayout);
        // getTabAt gives null for an index outside the tabs, so a bad index fails here with a
        // NullPointerException.
        tabs.getTabAt(index).getCustomView().findViewById(R.id.rlTab).performClick();
        return settle();
    }

    /** Presses BACK on the screen on top. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    public Activity top() {
        return below(0);
    }

    /** The screen n places under the top one (0 = the top). */
    public Activity below(int n) {
        // With three screens, below(1) reads stack.get(1) and below(3) gives null; on an empty
        // stack top() gives null.
        return stack.size() <= n ? null : stack.get(stack.size() - 1 - n).get();
    }

    /** Lets the main looper and the started/finished screens run until nothing changes. */
    public Activity settle() {
        // Repeats until a pass neither starts nor finishes a screen. Each pass takes at most one
        // started intent and one finished screen.
        for (boolean changed = true; changed; ) {
            shadowOf(getMainLooper()).idle();
            changed = false;
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                // a screen of another app (album, browser) is left to the test in outside
                if (next.getComponent() == null)
                    outside.add(next);
                else
                    push(next);
                changed = true;
            }
            // Scanned from the top down. A finished screen under the top is destroyed without
            // handing back a result or resuming anything.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    // A screen that was only created was never started, so it skips pause and stop
                    // and goes straight to destroy.
                    if (!created.remove(c.get()))
                        c.pause().stop();
                    c.destroy();
                    if (wasTop && !stack.isEmpty()) {
                        // push stopped this screen when the finished one opened, so after the
                        // result it is restarted before it is resumed.
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        handBackResult(c.get(), below.get());
                        // a screen that finished while handling the result is not resumed
                        if (!below.get().isFinishing())
                            below.restart().resume();
                    }
                    changed = true;
                    // what the result started opens before the next screen closes
                    break;
                }
            }
        }
        return top();
    }

    /** Waits (up to 20 s) for the stand-in's answers until the condition holds. */
    public Activity await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 10 ms for up to 20 s, calling settle between checks so the work posted by
        // the server's answers gets to run.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; screen: " + describe());
            Thread.sleep(10);
            settle();
        }
        return settle();
    }

    /** Clicks a view of the screen on top, then settles. */
    public Activity click(int id) {
        View v = top().findViewById(id);
        // A missing id fails with a message listing what the screen shows, rather than with a
        // NullPointerException.
        if (v == null)
            throw new AssertionError("no view " + id + " on " + describe());
        v.performClick();
        return settle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent) {
        // A top that is finishing is left for settle, which destroys it; only a live top is paused
        // and stopped.
        if (!stack.isEmpty() && !top().isFinishing())
            stack.get(stack.size() - 1).pause().stop();
        try {
            // Only explicit intents reach this point, because settle sends intents without a
            // component to outside.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // create() runs onCreate only, so a screen that finishes there is recorded before any
            // start.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            // a screen that finishes in onCreate is never started
            if (c.get().isFinishing())
                created.add(c.get());
            else
                c.start().postCreate(null).resume().visible();
            stack.add(c);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A finished screen's result goes to the screen below it when that one asked for it. */
    private static void handBackResult(Activity finished, Activity caller) {
        try {
            // receiveResult matches the finished screen's intent against the caller's pending
            // for-result requests.
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result is handed back
        }
    }

    /** What the screen on top shows: its class and the texts of its visible views (and dialog). */
    public String describe() {
        Activity a = top();
        StringBuilder sb = new StringBuilder(a == null ? "(no screen)" : a.getClass().getSimpleName());
        if (a != null)
            texts(a.getWindow().getDecorView(), sb);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("\n  [dialog]");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A hidden view is skipped together with its whole subtree, and empty texts add nothing.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
