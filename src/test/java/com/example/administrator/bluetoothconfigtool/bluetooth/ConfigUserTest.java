package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.view.View;
import android.view.ViewGroup;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.choose;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.save;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.text;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.type;
import static devicestandin.DeviceStandIn.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: in user mode with known firmware, 网络配置 opens ConfigUserActivity, which shows the device's
 * block in its form, checks and writes the edits (1018), offers the restart and hands the block back
 * to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUserTest {

    @Test
    public void formShowsBlockSavesEditsAndHandsBlockBackToHome() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        byte[] before = bt.standIn.btBlock();
        ShadowActivity.IntentForResult request = bt.tapWifiConfig();
        assertEquals(3, request.intent.getIntExtra("FirmwareIdentification", 0));
        ConfigUserActivity cu = bt.openConfig(request, ConfigUserActivity.class);

        assertEquals("192.168.1.10", text(cu, R.id.et_wifi_ip));
        assertEquals("255.255.255.0", text(cu, R.id.et_mask));
        assertEquals("192.168.1.1", text(cu, R.id.et_gateway));
        assertEquals("192.168.1.100", text(cu, R.id.et_serviceIP));
        assertEquals("8.8.8.8", text(cu, R.id.et_mainDns));
        assertEquals("114.114.114.114", text(cu, R.id.et_reserveDns));
        assertEquals("20000", text(cu, R.id.et_udpPort));
        assertEquals("20001", text(cu, R.id.et_controlPort));
        assertEquals("9100", text(cu, R.id.et_dataPort));
        assertEquals("StandInAP", text(cu, R.id.et_ssid));
        assertEquals("12345678", text(cu, R.id.et_ssid_password));
        assertEquals("Printer", text(cu, R.id.et_user_name));
        assertEquals("www.example.com", text(cu, R.id.et_serviceUrl));
        // The default block holds 0 at byte 247, and the channel selector shows it as "1", one
        // above the stored index.
        assertEquals("1", text(cu, R.id.ms_channel));
        assertFalse(cu.findViewById(R.id.tv_dhcp_selector_agent).isSelected());
        assertFalse(cu.findViewById(R.id.tv_dns_selector_agent).isSelected());
        assertFalse(cu.findViewById(R.id.et_serviceUrl).isEnabled());

        type(cu, R.id.et_wifi_ip, "10.0.0.7");
        type(cu, R.id.et_controlPort, "30001");
        type(cu, R.id.et_ssid, "NewNet");
        type(cu, R.id.et_ssid_password, "newpass123");
        type(cu, R.id.et_user_name, "Shop");
        cu.findViewById(R.id.tv_dns_selector_agent).performClick();
        assertTrue(cu.findViewById(R.id.et_serviceUrl).isEnabled());
        type(cu, R.id.et_serviceUrl, "print.example.org");
        choose(cu, R.id.ms_channel, 5);
        assertEquals("6", text(cu, R.id.ms_channel));
        // Counting commands sent so far isolates the commands the save produces.
        int sent = bt.standIn.commands().size();
        cu.findViewById(R.id.ll_save).performClick();
        BluetoothTestSupport.waitForRestartPopup();

        // The 366-byte block cannot fit in one frame, since the length byte allows at most 253
        // data bytes. Two staged chunks plus the 0xFFFF commit make three 1018 frames.
        assertEquals(Arrays.asList("1018", "1018", "1018"), bt.standIn.commands().subList(sent, bt.standIn.commands().size()));
        byte[] expected = before.clone();
        // Bytes are stored in typed order at offset 8, not reversed.
        System.arraycopy(new byte[]{10, 0, 0, 7}, 0, expected, 8, 4);
        // 0x75 × 256 + 0x31 = 29952 + 49 = 30001.
        expected[38] = 0x75;   // 30001, high byte first
        expected[39] = 0x31;
        // put zeroes the whole field width before writing, so shorter new text leaves no tail of
        // the old value.
        put(expected, 44, 32, "NewNet");
        put(expected, 77, 64, "newpass123");
        put(expected, 142, 21, "Shop");
        put(expected, 180, 21, "print.example.org");
        // Choosing index 5 shows "6", and the block stores the index.
        expected[247] = 5;     // channel 6
        expected[249] = 0x02;  // DNS on, DHCP off
        byte[] block = bt.standIn.btBlock();
        expected[5] = block[5];   // the CRC, which the stand-in checked before it took the block
        assertArrayEquals(expected, block);

        bt.restartFromPopup("配置成功，是否重启WIFI");
        assertEquals("重启成功，即将返回蓝牙连接页", ShadowToast.getTextOfLatestToast());

        backButton(cu).performClick();
        assertEquals(15, shadowOf(cu).getResultCode());
        BluetoothTestSupport.returnTo(bt.homeController, request, cu);
        assertArrayEquals(block, home.bConfig);
    }

    @Test
    public void saveRefusesBadFieldsAndReportsDeviceFailure() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.openHome();
        byte[] before = bt.standIn.btBlock();
        ConfigUserActivity cu = bt.openConfig(bt.tapWifiConfig(), ConfigUserActivity.class);
        int sent = bt.standIn.commands().size();

        // Each bad value breaks one limit: octet 300 > 255; port 70000 > 65535; a DNS of three
        // octets; a 33-character SSID against a 32-byte field; a 5-character password; a
        // 23-character URL against a 21-byte field.
        assertEquals("请为wifi盒子设置一个正确的IP", save(cu, R.id.et_wifi_ip, "192.168.1.300", "192.168.1.10"));
        assertEquals("广播、控制、数据端口的范围0~65535", save(cu, R.id.et_udpPort, "70000", "20000"));
        assertEquals("请输入正确的主DNS和备用DNS", save(cu, R.id.et_reserveDns, "114.114.114", "114.114.114.114"));
        assertEquals("wifi名长度超过最大限制，请重新输入...", save(cu, R.id.et_ssid, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456", "StandInAP"));
        assertEquals("WIFI密码至少8位", save(cu, R.id.et_ssid_password, "short", "12345678"));
        assertEquals("服务器URL长度超过最大限制，请重新输入...", save(cu, R.id.et_serviceUrl, "www.example.com/printer", "www.example.com"));
        // No rejected save may reach the device.
        assertEquals(sent, bt.standIn.commands().size());
        bt.saveFailsOnDeviceError(cu, before);
    }

    @Test
    public void screenLeftWithoutItsBlockLeavesHomesBlock() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        byte[] block = home.bConfig;
        // Status 4 makes every 1017 block read fail, so the screen never gets a block.
        bt.standIn.failCommand("1017", 4);
        ShadowActivity.IntentForResult request = bt.tapWifiConfig();
        ConfigUserActivity cu = BluetoothTestSupport.openOver(bt.homeController, request.intent, ConfigUserActivity.class);
        BluetoothTestSupport.waitUntil("the refused read", () -> ShadowLog.getLogsForTag("配置页面").stream()
                .anyMatch(log -> log.msg.equals("配置数据长度有误")));
        backButton(cu).performClick();
        BluetoothTestSupport.returnTo(bt.homeController, request, cu);
        // With no block read, returning must leave Home's bConfig unchanged.
        assertArrayEquals(block, home.bConfig);
    }

    /** The top bar's 返回 (its onBack carrier). */
    private static View backButton(ConfigUserActivity cu) {
        // The button is found by position: the first child of the first child of the page's first
        // child, because it is looked up without an id.
        ViewGroup page = (ViewGroup) ((ViewGroup) cu.findViewById(R.id.rl_config_user)).getChildAt(0);
        return ((ViewGroup) page.getChildAt(0)).getChildAt(0);
    }
}
