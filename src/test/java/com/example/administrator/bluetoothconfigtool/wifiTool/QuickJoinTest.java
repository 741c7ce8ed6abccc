package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: quick join on ConfigActivity puts SSID/password (and DHCP on) in the device's block, then restarts it. */
@RunWith(RobolectricTestRunner.class)
public class QuickJoinTest extends WifiTestSupport {

    /** The phone sees two networks (one 2.4 GHz, one 5 GHz) and has location on. */
    @Before
    public void phone() {
        Context app = RuntimeEnvironment.getApplication();
        // 5180 MHz is a 5 GHz channel and 2437 MHz a 2.4 GHz one, which is what sets the two
        // networks apart below.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                network("Office5G", 5180, -60), network("HomeAP", 2437, -40)));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void quickJoinWritesNetworkIntoBlockThenRestarts() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiTestSupport.tap(config, "onRlWifi");
        WifiTestSupport.tap(config, "chooseWF");
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.lv_dialog);
        assertEquals(2, list.getCount());
        // HomeAP comes first in the list although it was scanned second.
        assertEquals("HomeAP", list.getItemAtPosition(0));
        assertEquals("Office5G", list.getItemAtPosition(1));
        // Clicking HomeAP's row fills the SSID field that the next assertion reads.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("HomeAP", text(config, R.id.userssidin));
        type(config, R.id.password, "secret123");
        WifiTestSupport.tap(config, "conWfOK");

        View popup = WifiTestSupport.waitForPopup(config, "配置已经完成");
        byte[] block = standIn.wifiBlock();
        // A single 18 write carried both fields.
        assertEquals(1, standIn.blockWrites());
        // CON layout: SSID at 68 in 33 bytes, password at 101 in 60 bytes, DHCP in bit 0 of byte
        // 268.
        assertField(block, 68, 33, "HomeAP");
        assertField(block, 101, 60, "secret123");
        assertEquals(1, block[268] & 1);

        restartFromPopup(popup);
        assertTrue(config.isFinishing());
    }

    @Test
    public void eachBlockLayoutGetsNetworkAtItsOffsets() throws Exception {
        // layout, SSID offset, password offset and length, DHCP byte and its expected value
        Object[][] cases = {{WifiLayout.OLD, 64, 97, 65, 269}, {WifiLayout.PROXY_FIXED, 68, 101, 65, 273},
                {WifiLayout.FIXED, 62, 95, 65, 160}};
        for (Object[] c : cases) {
            startStandIn((WifiLayout) c[0], true);
            ConfigActivity config = WifiTestSupport.findDevice();
            join(config, "HomeAP", "secret123");
            WifiTestSupport.waitForPopup(config, "配置已经完成");
            byte[] block = standIn.wifiBlock();
            assertEquals(c[0].toString(), 1, standIn.blockWrites());
            assertField(block, (Integer) c[1], 33, "HomeAP");
            assertField(block, (Integer) c[2], (Integer) c[3], "secret123");
            // Only bit 0 of the DHCP byte is checked, and the message names the layout that
            // failed.
            assertEquals(c[0].toString(), 1, block[(Integer) c[4]] & 1);
        }
    }

    @Test
    public void badNetworkInputIsRefusedBeforeAnythingIsSent() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        ShadowToast.reset();
        // An empty SSID is refused with a toast before any frame goes out.
        join(config, "", "secret123");
        assertEquals("请输入正确的WIFI名/密码", ShadowToast.getTextOfLatestToast());
        // Office5G is stopped by the 5 GHz warning popup rather than a toast.
        join(config, "Office5G", "secret123");
        WifiTestSupport.waitForPopup(config, "当前wifi是5G频道的wifi");
        // Only the search's three commands were logged, so neither attempt sent anything.
        assertEquals(Arrays.asList("0C", "0E", "17"), standIn.commands());
    }

    @Test
    public void deviceErrorsAreReportedAndNothingIsWritten() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // An error reply to 17, the block read before the write, ends the join with a toast.
        standIn.failCommand("17", 4);
        join(config, "HomeAP", "secret123");
        WifiTestSupport.waitForToast("获取WiFi当前config失败，请重试...");

        startStandIn(WifiLayout.CON, true);
        config = WifiTestSupport.findDevice();
        standIn.failCommand("18", 4);
        join(config, "HomeAP", "secret123");
        WifiTestSupport.waitForToast("配置config失败,错误码:4");
        // The refused 18 shows its status 4 in the toast, and the block is never written.
        assertEquals(0, standIn.blockWrites());
    }

    @Test
    public void choosingANetworkNeedsLocationAndWarnsOn5GHz() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        LocationManager location = (LocationManager) config.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WifiTestSupport.tap(config, "onRlWifi");
        WifiTestSupport.tap(config, "chooseWF");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With GPS off, chooseWF asks first; the dialog's positive button opens the location
        // settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the settings activity start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(config).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiTestSupport.tap(config, "chooseWF");
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.lv_dialog);
        // Position 1 is Office5G, the 5 GHz network, which brings up the warning popup.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        WifiTestSupport.waitForPopup(config, "当前wifi是5G频道的wifi");

        Context app = RuntimeEnvironment.getApplication();
        // With an empty scan, chooseWF shows a toast instead of the list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        WifiTestSupport.tap(config, "chooseWF");
        assertEquals("没有搜索到wifi", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the quick-join panel, types ssid and password and taps its OK. */
    private static void join(ConfigActivity config, String ssid, String password) {
        WifiTestSupport.tap(config, "onRlWifi");
        type(config, R.id.userssidin, ssid);
        type(config, R.id.password, password);
        WifiTestSupport.tap(config, "conWfOK");
    }

    private static void assertField(byte[] block, int off, int len, String value) {
        // Arrays.copyOf pads the value's bytes with zeros to len, so the rest of the field must be
        // zero too: HomeAP in 33 bytes is 6 text bytes then 27 zeros.
        assertArrayEquals(value + " at " + off, Arrays.copyOf(value.getBytes(), len), Arrays.copyOfRange(block, off, off + len));
    }
}
