/*
 * Shared helper of the Wi-Fi job tests, which extend it: it holds the test's device stand-in (stopped
 * after each test), walks the app from its start screen to ConfigActivity the way a user does
 * (launcher → ChoiceActivity → the WiFi choice → the search → ConfigActivity), opens the screens
 * ConfigActivity starts, finds views that have no id by their android:onClick method, and waits for
 * results while idling the main looper (looper mode PAUSED).
 *
 * Typical use:
 *   startStandIn(WifiLayout.CON, true);
 *   ConfigActivity config = WifiTestSupport.findDevice();
 *   WifiTestSupport.tap(config, "goToRestart");
 *   restartFromPopup(WifiTestSupport.waitForPopup(config, "即将重启WIFI"));
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.ChoiceActivity;
import com.example.administrator.bluetoothconfigtool.FirstActivity;
import com.example.administrator.bluetoothconfigtool.TestSupport;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import devicestandin.DeviceStandIn;
import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class WifiTestSupport extends TestSupport {
    /** ChoiceActivity ignores a tap within 1000 ms (real time) of the previous one. */
    private static long lastTap;
    /** The test's device stand-in, or null while none runs. */
    protected DeviceStandIn standIn;

    /**
     * Starts the stand-in in the given Wi-Fi layout: UDP 127.0.0.1:20000, and TCP :20001 if withTcp;
     * one already running is stopped first (a fresh device on the same ports).
     */
    protected DeviceStandIn startStandIn(WifiLayout layout, boolean withTcp) throws IOException {
        stopStandIn();
        standIn = new DeviceStandIn(1, layout);
        standIn.startWifi(withTcp);
        return standIn;
    }

    /** Stops the stand-in, if one runs: after each test, and where a test wants no device answering. */
    @After
    public void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    /** Taps 立即重启 on the restart popup: the restart frame goes out and the device restarts once. */
    protected void restartFromPopup(View popup) {
        withText(popup, "立即重启").performClick();
        waitForToast("已发送命令，大约15秒完成重启过程");
        assertEquals(1, standIn.restarts());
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

    /** Waits for from to start an activity, which must be screen, and builds it from that Intent (created, resumed, visible). */
    public static <T extends Activity> T awaitStarted(final Activity from, Class<T> screen) {
        waitUntil(screen.getSimpleName() + " started", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** openChoice, tapWifi and awaitStarted in one: the device screen of the stand-in. */
    public static ConfigActivity findDevice() {
        ChoiceActivity choice = openChoice();
        tapWifi(choice);
        return awaitStarted(choice, ConfigActivity.class);
    }

    /** Taps the view of from whose android:onClick is method and builds the screen it starts, which must be screen. */
    public static <T extends Activity> T openScreen(Activity from, String method, Class<T> screen) {
        tap(from, method);
        return awaitStarted(from, screen);
    }

    /** Five taps on ConfigActivity's title (setWDeviceMode) switch it to developer mode. */
    public static void developerMode(ConfigActivity config) {
        for (int i = 0; i < 5; i++) {
            tap(config, "setWDeviceMode");
        }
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
        return find(root, v -> v.hasOnClickListeners() && method.equals(declaredOnClick(v)));
    }

    /** Waits until activity's latest PopupWindow is showing a TextView (or Button) with text; returns its content. */
    public static View waitForPopup(final Activity activity, final String text) {
        waitUntil("popup " + text, new BooleanSupplier() {
            public boolean getAsBoolean() {
                PopupWindow w = latestPopup();
                return w != null && w.isShowing() && w.getContentView().getContext() == activity
                        && withText(w.getContentView(), text) != null;
            }
        });
        return latestPopup().getContentView();
    }

    /** The TextView (or Button) under root showing text, or null; e.g. withText(popup, "立即重启").performClick(). */
    public static TextView withText(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view under root, root itself included, that match accepts, or null. */
    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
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
}
