package com.example.administrator.bluetoothconfigtool.wifiTool;

import com.example.administrator.bluetoothconfigtool.ChoiceActivity;
import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J13: Choice → WiFi finds the device (TCP, else UDP) and ConfigActivity shows what it reports. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest extends WifiTestSupport {

    @Test
    public void wifiChoiceFindsDeviceAndShowsItsInfo() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();

        assertEquals("Printer", text(config, R.id.TableRowname));
        assertEquals("DL-210", text(config, R.id.TableRowxinghao));
        assertEquals("SN0001", text(config, R.id.TableRownum));
        assertEquals("01.01.01.00", text(config, R.id.TableRowver1));
        assertEquals("01.00.00.00", text(config, R.id.TableRowver2));
        assertEquals("A1:B2:C3:D4:E5:F6", text(config, R.id.TableRowmac));
        // The command log is the only check on which requests went out; the 17 here is what sets
        // the CON search apart from the OLD one in the third test.
        assertEquals(Arrays.asList("0C", "0E", "17"), standIn.commands());
    }

    @Test
    public void tcpRepliesArrivingInPartsAreReadWhole() throws Exception {
        // splitTcpReplies makes each reply arrive in pieces, and the same fields and log as the
        // first test show each reply is read whole before it is parsed.
        startStandIn(WifiLayout.CON, true).splitTcpReplies();
        ConfigActivity config = WifiTestSupport.findDevice();

        assertEquals("Printer", text(config, R.id.TableRowname));
        assertEquals("A1:B2:C3:D4:E5:F6", text(config, R.id.TableRowmac));
        assertEquals(Arrays.asList("0C", "0E", "17"), standIn.commands());
    }

    @Test
    public void withoutTcpTheBroadcastFindsAnOldDevice() throws Exception {
        startStandIn(WifiLayout.OLD, false);
        ConfigActivity config = WifiTestSupport.findDevice();

        assertEquals("Printer", text(config, R.id.TableRowname));
        assertEquals("DL-210", text(config, R.id.TableRowxinghao));
        assertEquals("A1:B2:C3:D4:E5:F6", text(config, R.id.TableRowmac));
        // No 17 follows: the OLD search stops after 0C and 0E.
        assertEquals(Arrays.asList("0C", "0E"), standIn.commands());
    }

    @Test
    public void searchFailuresToastAndOpenNothing() throws Exception {
        // the device answers the info query with an error over TCP: no UDP fallback
        startStandIn(WifiLayout.CON, true);
        // With error status 1 on 0C, the expected log holds 0C alone, so neither 0E nor a
        // broadcast retry goes out.
        standIn.failCommand("0C", 1);
        ChoiceActivity choice = WifiTestSupport.openChoice();
        WifiTestSupport.tapWifi(choice);
        WifiTestSupport.waitForToast("WIFI响应错误，请重试。。。");
        assertEquals(Arrays.asList("0C"), standIn.commands());
        stopStandIn();

        // nothing answers: TCP refused, then two broadcasts time out
        WifiTestSupport.tapWifi(choice);
        WifiTestSupport.waitForToast("连接失败，请检查你连接的网络！");
        // Both failures leave the user on ChoiceActivity, because no activity start was recorded.
        assertNull(shadowOf(choice).getNextStartedActivity());
    }
}
