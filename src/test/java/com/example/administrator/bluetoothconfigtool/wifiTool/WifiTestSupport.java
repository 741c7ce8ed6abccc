/*
 * Shared helper of the Wi-Fi job tests: starts the device stand-in, walks the app from its start
 * screen to ConfigActivity the way a user does (launcher → ChoiceActivity → the WiFi choice → the
 * search → ConfigActivity), finds views that have no id by their android:onClick method, and waits
 * for results while idling the main looper (looper mode PAUSED).
 *
 * Typical use:
 *   standIn = WifiTestSupport.startStandIn(WifiLayout.CON, true);   // stop it in @After
 *   ConfigActivity config = WifiTestSupport.findDevice();
 *   WifiTestSupport.tap(config, "goToRestart");
 *   WifiTestSupport.waitForToast("已发送命令，大约15秒完成重启过程");
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.ChoiceActivity;
import com.example.administrator.bluetoothconfigtool.FirstActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import devicestandin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public final class WifiTestSupport {
    /** Bound of every wait. The slowest app path (no device: TCP refused, then 2 UDP tries of 2 s) takes about 4 s. */
    public static final long TIMEOUT_MS = 10000;
    /** ChoiceActivity ignores a tap within 1000 ms (real time) of the previous one. */
    private static long lastTap;

    private WifiTestSupport() {
    }

    /** Starts the stand-in in the given Wi-Fi layout: UDP 127.0.0.1:20000, and TCP :20001 if withTcp. Call stop() in @After. */
    public static DeviceStandIn startStandIn(DeviceStandIn.WifiLayout layout, boolean withTcp) throws IOException {
        DeviceStandIn standIn = new DeviceStandIn(1, layout);
        standIn.startWifi(withTcp);
        return standIn;
    }

    /** Starts the app from its launcher activity and returns the ChoiceActivity it opens. */
    public static ChoiceActivity openChoice() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        return Robolectric.buildActivity(ChoiceActivity.class, next).setup().get();
    }

    /** Taps the WiFi choice, which starts the search; waits first if the last tap was under a second ago. */
    public static void tapWifi(ChoiceActivity choice) {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        }
        lastTap = System.currentTimeMillis();
        tap(choice, "toWifiTool");
    }

    /** Waits for the search to start ConfigActivity and builds it from that Intent (created, resumed, visible). */
    public static ConfigActivity awaitConfig(final ChoiceActivity choice) {
        waitUntil("ConfigActivity started", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shadowOf(choice).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(choice).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
    }

    /** openChoice, tapWifi and awaitConfig in one: the device screen of the stand-in. */
    public static ConfigActivity findDevice() {
        ChoiceActivity choice = openChoice();
        tapWifi(choice);
        return awaitConfig(choice);
    }

    /** performClick on the view of activity's screen whose android:onClick is method. */
    public static void tap(Activity activity, String method) {
        View v = onClickView(activity.getWindow().getDecorView(), method);
        if (v == null) {
            fail("no view with android:onClick=\"" + method + "\"");
        }
        v.performClick();
    }

    /** The view under root whose android:onClick attribute names method, or null. */
    public static View onClickView(View root, String method) {
        if (root.hasOnClickListeners() && method.equals(declaredOnClick(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = onClickView(((ViewGroup) root).getChildAt(i), method);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Idles the main looper, moving its clock 10 ms a round, until cond holds; fails after TIMEOUT_MS. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Waits until the latest toast shows text. */
    public static void waitForToast(final String text) {
        waitUntil("toast " + text, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until activity's latest PopupWindow is showing a TextView (or Button) with text; returns its content. */
    public static View waitForPopup(final Activity activity, final String text) {
        waitUntil("popup " + text, new BooleanSupplier() {
            public boolean getAsBoolean() {
                PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return w != null && w.isShowing() && w.getContentView().getContext() == activity
                        && withText(w.getContentView(), text) != null;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The TextView (or Button) under root showing text, or null; e.g. withText(popup, "立即重启").performClick(). */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The method name an android:onClick attribute gave the view's listener (View.DeclaredOnClickListener). */
    private static String declaredOnClick(View v) {
        Object listener = shadowOf(v).getOnClickListener();
        try {
            Field f = listener.getClass().getDeclaredField("mMethodName");
            f.setAccessible(true);
            return (String) f.get(listener);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
