package com.example.administrator.bluetoothconfigtool;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers the Bluetooth and Wi-Fi tests share; BluetoothTestSupport and WifiTestSupport extend
 * it, so that e.g. BluetoothTestSupport.waitUntil and WifiTestSupport.text are these.
 */
public class TestSupport {
    /** Bound of the Wi-Fi waits. The slowest app path (no device: TCP refused, then 2 UDP tries of 2 s) takes about 4 s. */
    public static final long TIMEOUT_MS = 10000;

    /** Runs what is due on the main looper, moving its clock on 10 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs what the screens post with small delays (list refreshes after 20 ms), moving the clock on 100 ms. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper every 10 ms (app threads and the stand-in run meanwhile) until done; fails after TIMEOUT_MS. */
    public static void waitUntil(String what, BooleanSupplier done) {
        waitUntil(what, done, TestSupport::idle, TIMEOUT_MS);
    }

    /** Runs step on the main looper every 10 ms until done; fails after timeoutMs. */
    protected static void waitUntil(String what, BooleanSupplier done, Runnable step, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step.run();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Waits until the latest toast shows text, then settles. */
    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        settle();
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The text the TextView (or EditText) id of activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types s into the EditText id of activity. */
    public static void type(Activity activity, int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }

    /** A network as the phone's Wi-Fi scan lists it. */
    public static ScanResult network(String ssid, int mhz, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.frequency = mhz;
        r.level = level;
        return r;
    }

    /** Mounts folder as the phone's storage and returns the storage directory the app sees. */
    public static File mountStorage(File folder) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        return Environment.getExternalStorageDirectory();
    }

    /** Writes data to file, making its folders. */
    public static void write(File file, byte[] data) throws IOException {
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
