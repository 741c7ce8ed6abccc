/*
 * Checks what Home shows once the link is open: the model, the device info and the Wi-Fi state
 * line. Home reads them with commands 1017, 1017, 100C and 1009, each sent only after the previous
 * reply. Each failure test makes one of these commands fail and checks the toast, what stays on
 * screen and that later commands are not sent. Status polling every 3 s is driven by advancing the
 * main looper and then awaiting the rewritten line.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.os.Looper;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J4: HomeActivity reads the config block, the device info and the link status and shows them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOverviewTest {

    @Test
    public void homeShowsModelDeviceInfoAndWifiState() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        assertEquals("STA 连接成功，连接服务器成功", text(home, R.id.tv_wifi_state));
        assertEquals("DL-210", text(home, R.id.tv_device_model));
        assertEquals("Printer", text(home, R.id.tv_device_name));
        assertEquals("SN0001", text(home, R.id.tv_device_serial_number));
        assertEquals("A1B2C3D4E5F6", text(home, R.id.tv_device_mac_number));
        assertEquals("01.01.03.00.", text(home, R.id.tv_device_firmware_number));
        assertEquals("01.00.00.00.", text(home, R.id.tv_device_agreement_number));
        // The commands arrive in fixed order: two config reads, then device info, then the first
        // status read.
        assertEquals(Arrays.asList("1017", "1017", "100C", "1009"), bt.standIn.commands());

        // The status is polled every 3 s and each reply rewrites the line.
        bt.standIn.setStatus(1, 0, 0);
        // Advancing the main looper 3 s fires the next poll. The reply is awaited because it comes
        // back asynchronously.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BluetoothTestSupport.waitUntil("the next status", () -> text(home, R.id.tv_wifi_state).equals("AP 未连接"));
        // Exactly one more 1009 means one poll per 3 s interval.
        assertEquals(Arrays.asList("1017", "1017", "100C", "1009", "1009"), bt.standIn.commands());
    }

    @Test
    public void failedConfigReadClosesHome() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.standIn.failCommand("1017", 4);
        bt.openMain();
        bt.discover();
        HomeActivity home = bt.tapRowAndOpenHome();
        BluetoothTestSupport.waitUntil("Home to close", home::isFinishing);
        BluetoothTestSupport.waitForToast("获取的配置信息有误，返回首页");
        // A failed config read ends the chain, so the device-info command is never sent.
        assertFalse(bt.standIn.commands().contains("100C"));
    }

    @Test
    public void failedDeviceInfoLeavesItEmptyAndRefusesConfig() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.standIn.failCommand("100C", 4);
        bt.openMain();
        bt.discover();
        HomeActivity home = bt.tapRowAndOpenHome();
        BluetoothTestSupport.waitForToast("获取设备信息失败");
        // The model still comes from the config read, while the device-info fields stay empty and
        // the status read is skipped.
        assertEquals("DL-210", text(home, R.id.tv_device_model));
        assertEquals("", text(home, R.id.tv_device_name));
        assertFalse(bt.standIn.commands().contains("1009"));
        home.findViewById(R.id.btn_wifi_config).performClick();
        // Without device info, Home has no firmware to go on and refuses to open the config
        // screen.
        assertEquals("暂不支持当前固件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStatusReplyShowsStatusFailure() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.standIn.failCommand("1009", 4);
        HomeActivity home = bt.openHome();
        // A failed status read changes only the Wi-Fi line; the device info is still shown.
        assertEquals("连接状态获取失败", text(home, R.id.tv_wifi_state));
        assertEquals("Printer", text(home, R.id.tv_device_name));
    }
}
