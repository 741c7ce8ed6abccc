/*
 * Checks Home's switch between user and developer mode and which config screens its two buttons
 * start in each mode. A fresh Home is in user mode, and three title taps within 2 s flip the mode
 * with a toast. assertConfigScreens clicks both buttons and takes each started intent, so each
 * call consumes exactly the two starts it caused. waitTapCountReset waits until home.tapCount has
 * returned to zero, so taps in one step are never counted with taps from the step before.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.content.Intent;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J7: three taps on Home's title within 2 s switch user / developer mode, which picks the config screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModeTest {

    @Test
    public void threeTapsSwitchModeAndTheConfigButtonsFollowIt() throws Exception {
        HomeActivity home = new BluetoothTestSupport(3).openHome();
        assertConfigScreens(home, ConfigUserActivity.class, CustomConfigUserActivity.class);

        BluetoothTestSupport.developerMode(home);
        assertConfigScreens(home, ConfigDeveloperActivity.class, CustomConfigDeveloperActivity.class);

        // Without this wait, the three taps below would join the count left by the taps that
        // entered developer mode.
        waitTapCountReset(home);
        BluetoothTestSupport.tapTitle(home, 3);
        BluetoothTestSupport.waitForToast("当前处于用户模式");
        assertConfigScreens(home, ConfigUserActivity.class, CustomConfigUserActivity.class);
    }

    @Test
    public void tapsSpreadOverMoreThanTwoSecondsDoNotSwitch() throws Exception {
        HomeActivity home = new BluetoothTestSupport(3).openHome();
        // Two taps, a reset, then one more: the count never reaches three, so no toast shows and
        // the mode stays user.
        BluetoothTestSupport.tapTitle(home, 2);
        waitTapCountReset(home);
        BluetoothTestSupport.tapTitle(home, 1);
        // Runs the main looper's pending work first, so a late toast would be counted.
        BluetoothTestSupport.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertConfigScreens(home, ConfigUserActivity.class, CustomConfigUserActivity.class);
    }

    /** Waits until every tap's 2 s reset timer (HomeActivity:1436) has run. */
    private static void waitTapCountReset(HomeActivity home) {
        long lastTap = System.currentTimeMillis();
        // 2200 ms leaves 200 ms over the 2 s reset, and tapCount == 0 confirms that the reset
        // actually ran.
        BluetoothTestSupport.waitUntil("2 s to pass", () -> System.currentTimeMillis() - lastTap > 2200 && home.tapCount == 0);
    }

    /** btn_wifi_config opens config (for result 130, with the firmware from 100C) and btn_limit_print opens custom. */
    private static void assertConfigScreens(HomeActivity home, Class<?> config, Class<?> custom) {
        home.findViewById(R.id.btn_wifi_config).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(config.getName(), started.intent.getComponent().getClassName());
        assertEquals(130, started.requestCode);
        // The expected 3 is the same value each test passes to the BluetoothTestSupport
        // constructor.
        assertEquals(3, started.intent.getIntExtra("FirmwareIdentification", 0));
        home.findViewById(R.id.btn_limit_print).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(custom.getName(), next.getComponent().getClassName());
    }
}
