package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J18: ConfigActivity's setConfig opens the full config screen the block selects; its save writes the block, then restart. */
@RunWith(RobolectricTestRunner.class)
public class FullConfigTest extends WifiTestSupport {

    @Test
    public void oldBlockIsEditedWrittenWith0FAndDeviceRestarted() throws Exception {
        startStandIn(WifiLayout.OLD, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // setConfig's 0E read decides which screen class starts; for the OLD layout that is
        // WifiConfigUw.
        WifiConfigUw screen = openScreen(config, WifiConfigUw.class);

        assertEquals("192.168.1.10", text(screen, R.id.proxycfg_wfip));
        assertEquals("20001", text(screen, R.id.proxycfg_controlport));
        assertEquals("Printer", text(screen, R.id.et_device_name));
        assertUserMode(screen);
        type(screen, R.id.proxycfg_luyouPas, "newpass123");
        type(screen, R.id.et_device_name, "Kitchen");
        // Toggles the DHCP selector, which sets bit 0 of byte 269, checked below.
        screen.findViewById(R.id.tv_dhcp_selector_daili).performClick();
        WifiTestSupport.tap(screen, "proxyCfgOK");
        restartAndReturn(config, screen);

        byte[] b = standIn.wifiBlock();
        // Strings sit in fixed-length padded fields that trim strips: the password at 97 in 64
        // bytes, the name at 162 in 21.
        assertEquals("newpass123", new String(b, 97, 64).trim());
        assertEquals("Kitchen", new String(b, 162, 21).trim());
        assertEquals(1, b[269] & 1);
        // The OLD block keeps the control port high byte first: 20001 is 0x4E21, so b[58] is 0x4E
        // and b[59] is 0x21.
        assertEquals(20001, (b[58] & 0xFF) << 8 | (b[59] & 0xFF));
        // OLD reads with 0E twice (the search, then setConfig), writes with 0F and restarts with
        // 11; no 17 is ever sent.
        assertEquals(Arrays.asList("0C", "0E", "0E", "0F", "11"), standIn.commands());
    }

    @Test
    public void conBlockIsEditedWrittenWith18AndDeviceRestarted() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiConfigCon screen = openScreen(config, WifiConfigCon.class);

        assertEquals("192.168.1.10", text(screen, R.id.proxycfg_wfip));
        assertEquals("9100", text(screen, R.id.proxycfg_dataport));
        assertEquals("StandInAP", text(screen, R.id.proxycfg_luyouSsid));
        assertUserMode(screen);
        type(screen, R.id.proxycfg_wfip, "10.0.0.42");
        type(screen, R.id.proxycfg_dataport, "9101");
        type(screen, R.id.proxycfg_luyouSsid, "OfficeAP");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        restartAndReturn(config, screen);

        byte[] b = standIn.wifiBlock();
        assertEquals("[42, 0, 0, 10]", Arrays.toString(Arrays.copyOfRange(b, 32, 36)));
        // Unlike the OLD port, this one is low byte first: 9101 is 0x238D, so b[64] is 0x8D and
        // b[65] is 0x23.
        assertEquals(9101, (b[64] & 0xFF) | (b[65] & 0xFF) << 8);
        assertEquals("OfficeAP", new String(b, 68, 32).trim());
        // setConfig repeats the search's 0E and 17 before the 18 write; the 11 comes from the
        // restart tap.
        assertEquals(Arrays.asList("0C", "0E", "17", "0E", "17", "18", "11"), standIn.commands());
    }

    @Test
    public void proxyBlockIsEditedWrittenWith18AndDeviceRestarted() throws Exception {
        startStandIn(WifiLayout.PROXY_FIXED, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiConfigProxyFixed screen = openScreen(config, WifiConfigProxyFixed.class);

        assertEquals("255.255.255.0", text(screen, R.id.proxycfg_yanma));
        assertEquals("12345678", text(screen, R.id.proxycfg_luyouPas));
        assertEquals("www.example.com", text(screen, R.id.proxycfg_serUrl));
        assertUserMode(screen);
        type(screen, R.id.proxycfg_yanma, "255.255.0.0");
        type(screen, R.id.proxycfg_luyouPas, "newpass123");
        type(screen, R.id.et_device_name, "Kitchen");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        restartAndReturn(config, screen);

        byte[] b = standIn.wifiBlock();
        assertEquals("[0, 0, -1, -1]", Arrays.toString(Arrays.copyOfRange(b, 36, 40)));
        // The same field lengths as in OLD, each four bytes further on: the password at 101 and
        // the name at 166.
        assertEquals("newpass123", new String(b, 101, 64).trim());
        assertEquals("Kitchen", new String(b, 166, 21).trim());
        assertEquals(Arrays.asList("0C", "0E", "17", "0E", "17", "18", "11"), standIn.commands());
    }

    @Test
    public void fixedBlockIsEditedWrittenWith18AndDeviceRestarted() throws Exception {
        startStandIn(WifiLayout.FIXED, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiConfigFixed screen = openScreen(config, WifiConfigFixed.class);

        assertEquals("192.168.1.1", text(screen, R.id.oldcfg_gate));
        assertEquals("StandInAP", text(screen, R.id.oldcfg_luyouSsid));
        assertEquals("30", text(screen, R.id.oldcfg_reconTime));
        assertUserMode(screen);
        type(screen, R.id.oldcfg_luyouSsid, "OfficeAP");
        screen.findViewById(R.id.tv_dhcp_selector).performClick();
        screen.findViewById(R.id.tv_dns_selector).performClick();
        WifiTestSupport.tap(screen, "OldCfgOK");
        restartAndReturn(config, screen);

        byte[] b = standIn.wifiBlock();
        // b[160] is the DHCP byte the quick-join test also finds for FIXED, and b[203] is set by
        // the DNS selector; b[161] still holds the reconnect time 30.
        assertEquals(1, b[160]);
        assertEquals("OfficeAP", new String(b, 62, 32).trim());
        assertEquals(1, b[203]);
        assertEquals(30, b[161]);
        assertEquals(Arrays.asList("0C", "0E", "17", "0E", "17", "18", "11"), standIn.commands());
    }

    @Test
    public void saveRefusesBadFieldsWithAToastUntilCorrected() throws Exception {
        startStandIn(WifiLayout.CON, true);
        WifiConfigCon screen = openScreen(WifiTestSupport.findDevice(), WifiConfigCon.class);

        // Each bad value is tried while the rest are valid, so each toast names one check: an
        // octet of 300, then a port of 70000, then a 7-character password, then an empty SSID.
        type(screen, R.id.proxycfg_wfip, "192.168.1.300");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        assertEquals("请为wifi盒子设置一个正确的IP", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.proxycfg_wfip, "192.168.1.30");
        type(screen, R.id.proxycfg_controlport, "70000");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        assertEquals("广播、控制、数据端口的范围0~65535", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.proxycfg_controlport, "20001");
        type(screen, R.id.proxycfg_luyouPas, "short12");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        assertEquals("WIFI密码至少8位", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.proxycfg_luyouSsid, "");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        assertEquals("请输入预连接的wifi名", ShadowToast.getTextOfLatestToast());

        // Corrected, the save goes out once: none of the refused taps sent a frame.
        type(screen, R.id.proxycfg_luyouSsid, "OfficeAP");
        type(screen, R.id.proxycfg_luyouPas, "newpass123");
        WifiTestSupport.tap(screen, "proxyCfgOK");
        WifiTestSupport.waitUntil("restart popup", FullConfigTest::popupShowing);
        // No 11 follows, because the restart popup is left untapped.
        assertEquals(Arrays.asList("0C", "0E", "17", "0E", "17", "18"), standIn.commands());
    }

    @Test
    public void deviceErrorReplyToTheWriteIsShownAndNothingIsKept() throws Exception {
        startStandIn(WifiLayout.OLD, true);
        // OLD saves with 0F, so that is the command made to fail; status 4 shows in the toast as
        // 4.
        standIn.failCommand("0F", 0x04);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiTestSupport.tap(openScreen(config, WifiConfigUw.class), "proxyCfgOK");
        WifiTestSupport.waitForToast("配置config失败,错误码:4");
        assertEquals(0, standIn.blockWrites());

        startStandIn(WifiLayout.CON, true).failCommand("18", 0x86);
        WifiTestSupport.tap(openScreen(config, WifiConfigCon.class), "proxyCfgOK");
        WifiTestSupport.waitForToast("配置config失败,错误码:-122");
        assertEquals(0, standIn.blockWrites());
        // A refused write leaves the block as it was and brings no restart popup.
        assertFalse(popupShowing());
    }

    @Test
    public void aWriteReplyTooShortToHoldItsStatusIsShownAsAFailure() throws Exception {
        // Each case: the layout, the command its save uses, the screen class, and that screen's
        // save handler.
        Object[][] cases = {{WifiLayout.OLD, "0F", WifiConfigUw.class, "proxyCfgOK"}, {WifiLayout.CON, "18", WifiConfigCon.class, "proxyCfgOK"},
                {WifiLayout.PROXY_FIXED, "18", WifiConfigProxyFixed.class, "proxyCfgOK"}, {WifiLayout.FIXED, "18", WifiConfigFixed.class, "OldCfgOK"}};
        ConfigActivity config = null;
        for (Object[] c : cases) {
            // Cuts the write's reply to 16 bytes, short of the status it should carry.
            startStandIn((WifiLayout) c[0], true).shortenReply((String) c[1], 16);
            config = config == null ? WifiTestSupport.findDevice() : config;
            // Clears earlier toasts, so the wait can't match the previous case's failure.
            ShadowToast.reset();
            WifiTestSupport.tap(openScreen(config, ((Class<?>) c[2]).asSubclass(Activity.class)), (String) c[3]);
            WifiTestSupport.waitForToast("配置config失败,错误码:");
            assertFalse(popupShowing());
        }
    }

    @Test
    public void replyToARetriedReadFailsTheSerialCheck() throws Exception {
        startStandIn(WifiLayout.OLD, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        stopStandIn();
        // The first 0E goes unanswered; the stand-in answers the retry, which repeats the first serial.
        DatagramSocket lost = new DatagramSocket(new InetSocketAddress("127.0.0.1", 20000));
        try {
            // The timeout makes receive throw rather than hang if setConfig sends nothing.
            lost.setSoTimeout((int) WifiTestSupport.TIMEOUT_MS);
            WifiTestSupport.tap(config, "setConfig");
            // The 0E caught here never reaches a device, which is what makes ConfigActivity retry.
            lost.receive(new DatagramPacket(new byte[64], 64));
        } finally {
            lost.close();
        }
        startStandIn(WifiLayout.OLD, true);
        WifiTestSupport.waitForToast("校验失败");
        assertEquals(Arrays.asList("0E"), standIn.commands());
        assertNull(shadowOf(config).getNextStartedActivity());
    }

    @Test
    public void developerModeShowsTheHiddenRowsOnEveryScreen() throws Exception {
        startStandIn(WifiLayout.OLD, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiTestSupport.developerMode(config);
        WifiTestSupport.tap(config, "setWDeviceMode");
        assertEquals("当前处于开发者模式", ShadowToast.getTextOfLatestToast());

        WifiLayout[] layouts = {WifiLayout.OLD, WifiLayout.CON, WifiLayout.PROXY_FIXED, WifiLayout.FIXED};
        Class<?>[] screens = {WifiConfigUw.class, WifiConfigCon.class, WifiConfigProxyFixed.class, WifiConfigFixed.class};
        for (int i = 0; i < layouts.length; i++) {
            if (i > 0) {
                startStandIn(layouts[i], true);
            }
            Activity screen = openScreen(config, screens[i].asSubclass(Activity.class));
            View hide1 = screen.findViewById(R.id.ll_hide_1);
            // WifiConfigFixed, at index 3, has no ll_hide_1 row; every other screen must show it.
            assertTrue(hide1 == null ? i == 3 : hide1.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_hide_2).getVisibility());
        }
    }

    private static boolean popupShowing() {
        PopupWindow p = latestPopup();
        // latestPopup can be null before any popup has shown.
        return p != null && p.isShowing();
    }

    /** Taps setConfig and builds the screen ConfigActivity starts with the block it read. */
    private static <T extends Activity> T openScreen(ConfigActivity config, Class<T> screen) {
        return WifiTestSupport.openScreen(config, "setConfig", screen);
    }

    /** Taps 立即重启 on the restart popup; the screen closes with 888 and ConfigActivity, given it, finishes. */
    private static void restartAndReturn(ConfigActivity config, Activity screen) {
        WifiTestSupport.waitUntil("restart popup", FullConfigTest::popupShowing);
        PopupWindow popup = latestPopup();
        // Checks the popup is the config-done one and not an earlier popup.
        assertEquals("配置已经完成", ((TextView) popup.getContentView().findViewById(R.id.tv_text1)).getText().toString());
        popup.getContentView().findViewById(R.id.tvRestart).performClick();
        WifiTestSupport.waitUntil("screen finished", screen::isFinishing);
        assertEquals("wifi已响应，请等待重启完成", ShadowToast.getTextOfLatestToast());
        assertEquals(888, shadowOf(screen).getResultCode());
        // Delivers 888 with no data to ConfigActivity, as onActivityResult would; ConfigActivity
        // must finish on it.
        shadowOf(config).receiveResult(screen.getIntent(), 888, null);
        assertTrue(config.isFinishing());
    }

    /** User mode (the default) hides the developer rows. */
    private static void assertUserMode(Activity screen) {
        View hide1 = screen.findViewById(R.id.ll_hide_1);
        // A null row passes here because WifiConfigFixed has no ll_hide_1.
        assertTrue(hide1 == null || hide1.getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_hide_2).getVisibility());
    }
}
