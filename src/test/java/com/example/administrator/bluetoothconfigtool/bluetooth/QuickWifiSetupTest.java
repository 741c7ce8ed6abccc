package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static com.example.administrator.bluetoothconfigtool.TestSupport.network;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.latestPopup;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.settle;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.text;
import static devicestandin.DeviceStandIn.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: Home's quick Wi-Fi popup, prefilled from the device's block, picks a scanned network, writes
 * SSID and password into the block (1018) and offers the restart (1011). The clock is held during
 * exchanges (waitUntilDue) and moved only where the app waits on purpose, or to let Home's 3 s
 * status poll (1009) fall due.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickWifiSetupTest {

    @Test
    public void quickSetupPicksScannedNetworkWritesBlockAndRestarts() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        // The block as it was when Home opened; the expected block is built from it.
        byte[] before = bt.standIn.btBlock();
        gps(true);
        // One 2.4 GHz network (2437 MHz) and one 5 GHz network (5180 MHz), in that order.
        scan(network("OfficeAP", 2437, -40), network("Cafe5G", 5180, -70));

        home.findViewById(R.id.btn_quick_config_network).performClick();
        View popup = latestPopup().getContentView();
        EditText ssid = popup.findViewById(R.id.et_userssidin);
        EditText password = popup.findViewById(R.id.et_password);
        // The prefilled values come from the device's block, not from the scan.
        assertEquals("StandInAP", ssid.getText().toString());
        assertEquals("12345678", password.getText().toString());

        popup.findViewById(R.id.btn_choice).performClick();
        // The count is taken before the pick, so picking a 2.4 GHz network is shown to raise no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        pickNetwork(0);
        assertEquals("OfficeAP", ssid.getText().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
        password.setText("newpass123");
        int sent = bt.standIn.commands().size();
        popup.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the status poll falls due inside the chain
        BluetoothTestSupport.waitUntilDue("配置成功", () -> "配置成功".equals(ShadowToast.getTextOfLatestToast()));

        // One tap on 确定 gives three 1018 exchanges, yet blockWrites counts a single write of the
        // block.
        assertEquals(Arrays.asList("1018", "1018", "1018"), bt.standIn.commands().subList(sent, bt.standIn.commands().size()));
        assertEquals(1, bt.standIn.blockWrites());
        byte[] expected = before.clone();
        // The widths 32 and 64 match the limits the third test checks: a 33-character SSID and a
        // 65-character password are refused.
        put(expected, 44, 32, "OfficeAP");
        put(expected, 77, 64, "newpass123");
        byte[] block = bt.standIn.btBlock();
        expected[5] = block[5];   // the CRC, which the stand-in checked before it took the block
        assertArrayEquals(expected, block);

        // settle lets the success handling finish, so the restart popup is the latest one.
        settle();
        View restart = latestPopup().getContentView();
        assertEquals("即将重启WIFI", text(restart, R.id.tv_text1));
        TextView now = restart.findViewById(R.id.tvRestart);
        assertEquals("立即重启", now.getText().toString());
        now.performClick();
        // Tapping 立即重启 must make the device restart exactly once and end Home.
        BluetoothTestSupport.waitUntilDue("the restart and Home closing", () -> bt.standIn.restarts() == 1 && home.isFinishing());
    }

    @Test
    public void networkListNeedsGpsAndWarnsOn5Ghz() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        // With GPS off, asking for the network list first leads to the location settings screen.
        gps(false);
        scan(network("OfficeAP", 2437, -40), network("Cafe5G", 5180, -70));
        home.findViewById(R.id.btn_quick_config_network).performClick();
        View popup = latestPopup().getContentView();

        popup.findViewById(R.id.btn_choice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through the looper
        // The dialog's positive button starts the location settings screen for a result.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        gps(true);   // the user turns location on and comes back
        // The list opens even on RESULT_CANCELED, because location is now on; the result code does
        // not gate it.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ListView networks = latestPopup().getContentView().findViewById(R.id.lv_dialog);
        assertEquals(2, networks.getAdapter().getCount());
        // The list keeps scan order, so row 1 is the 5 GHz network.
        assertEquals("Cafe5G", networks.getAdapter().getItem(1));
        pickNetwork(1);
        assertEquals("Cafe5G", ((EditText) popup.findViewById(R.id.et_userssidin)).getText().toString());
        // A 5 GHz pick still fills the SSID field, but it warns with a toast.
        assertEquals("当前wifi是5G频道的wifi\n\r暂不受支持！请选择2.4G的wifi进行配网。", ShadowToast.getTextOfLatestToast());

        // With no scan results, 选择 only shows a toast.
        scan();
        popup.findViewById(R.id.btn_choice).performClick();
        assertEquals("没有搜索到wifi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sureRefusesBadSsidOrPasswordAndReportsDeviceFailure() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        byte[] before = bt.standIn.btBlock();
        int sent = bt.standIn.commands().size();
        home.findViewById(R.id.btn_quick_config_network).performClick();
        PopupWindow window = latestPopup();
        View popup = window.getContentView();

        // The cases in order are an empty SSID, a 33-character SSID, Chinese in the password, a
        // 5-character password and a 65-character password.
        assertEquals("请输入预连接的wifi名", sure(popup, "", "12345678"));
        assertEquals("wifi名长度超过最大限制，请重新输入...", sure(popup, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456", "12345678"));
        assertEquals("WIFI密码不可为中文", sure(popup, "OfficeAP", "密码12345678"));
        assertEquals("WIFI密码至少8位", sure(popup, "OfficeAP", "short"));
        assertEquals("wifi密码长度超过最大限制，请重新输入...", sure(popup, "OfficeAP", String.join("", Collections.nCopies(65, "p"))));
        // None of the refused taps sent a command.
        assertEquals(sent, bt.standIn.commands().size());

        bt.standIn.failCommand("1018", 0x86);
        sure(popup, "OfficeAP", "newpass123");
        BluetoothTestSupport.waitUntilDue("配置失败", () -> "配置失败".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // After a failure the popup stays open for another try, and the block is left untouched.
        assertTrue(window.isShowing());
        assertEquals(0, bt.standIn.blockWrites());
        assertArrayEquals(before, bt.standIn.btBlock());

        // The chain has ended: the status poll goes on.
        int polled = bt.standIn.commands().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BluetoothTestSupport.waitUntilDue("the status poll", () -> bt.standIn.commands().size() > polled);
        // The first command after the failed chain is the 1009 status poll.
        assertEquals("1009", bt.standIn.commands().get(polled));
    }

    @Test
    public void sureBeforeTheBlockIsReadWritesNothing() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.openMain();
        bt.discover();
        bt.standIn.hold(true);   // the device is slow to send its block
        HomeActivity home = bt.tapRowAndOpenHome();
        home.findViewById(R.id.btn_quick_config_network).performClick();
        try {
            // Tapping 确定 while the block is still unread is refused with a toast.
            assertEquals("正在读取蓝牙信息，请稍后再试", sure(latestPopup().getContentView(), "OfficeAP", "newpass123"));
        } finally {
            bt.standIn.hold(false);
        }
        // tv_device_model fills once the block arrives; even then no 1018 was sent.
        BluetoothTestSupport.waitUntilDue("the block read", () -> text(home, R.id.tv_device_model).length() > 0);
        assertFalse(bt.standIn.commands().contains("1018"));
    }

    /** Types SSID and password into the popup, taps 确定 and returns the latest toast. */
    private static String sure(View popup, String ssid, String password) {
        ((EditText) popup.findViewById(R.id.et_userssidin)).setText(ssid);
        ((EditText) popup.findViewById(R.id.et_password)).setText(password);
        popup.findViewById(R.id.btn_sure).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickNetwork(int row) {
        // Robolectric's ListView has no children until populateItems lays them out; the item click
        // then runs the popup's listener for that row.
        ListView networks = latestPopup().getContentView().findViewById(R.id.lv_dialog);
        shadowOf(networks).populateItems();
        shadowOf(networks).performItemClick(row);
    }

    private static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The app checks this provider before it lists networks.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static void scan(ScanResult... results) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With no arguments the scan result list is empty.
        shadowOf(wm).setScanResults(Arrays.asList(results));
    }
}
