package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.view.View;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.choose;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.latestPopup;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.save;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.text;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * J9: in developer mode (three taps on Home's title) 网络配置 opens ConfigDeveloperActivity, which
 * shows the block's common, proxy and serial-port fields plus those of the firmware the device
 * reports (1, 2 or 3), and writes the edits back to the same block bytes (1018).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDeveloperTest {

    @Test
    public void firmware3FieldsShowSaveAndReadBack() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        byte[] before = bt.standIn.btBlock();
        BluetoothTestSupport.developerMode(home);
        ShadowActivity.IntentForResult request = bt.tapWifiConfig();
        ConfigDeveloperActivity cd = bt.openConfig(request, ConfigDeveloperActivity.class);

        assertEquals("192.168.1.10", text(cd, R.id.et_wifi_ip));
        assertEquals("StandInAP", text(cd, R.id.et_ssid));
        assertEquals("192.168.1.200", text(cd, R.id.et_agentIp));
        assertEquals("1080", text(cd, R.id.et_agentPort));
        assertEquals("proxy.example.com", text(cd, R.id.et_agentUrl));
        assertEquals("user", text(cd, R.id.et_agentUserName));
        assertEquals("pass", text(cd, R.id.et_agentPassword));
        assertEquals("30", text(cd, R.id.et_reconTime));
        assertEquals("DL-210", text(cd, R.id.et_device_type));
        assertEquals("0123456789ABCDEF", text(cd, R.id.et_secret_key));
        assertEquals("8", text(cd, R.id.ms_voice_volume));
        assertEquals("GB2312", text(cd, R.id.ms_font_code));
        assertEquals("高", text(cd, R.id.ms_speed));
        assertEquals("关闭", text(cd, R.id.ms_blue_enable));
        assertEquals("串口打印", text(cd, R.id.tv_simulation));
        assertEquals("38400", text(cd, R.id.ms_com_zero));
        assertEquals("扫描头", text(cd, R.id.ms_com_tow_type));
        assertEquals("0", text(cd, R.id.et_com_zero_num));
        assertShown(cd, true, R.id.ll_secret_key, R.id.ll_voice_volume, R.id.ll_font_code, R.id.ll_offline_print, R.id.ll_com_tow_s);
        assertShown(cd, false, R.id.ll_scan_head_type, R.id.ll_com_tow_num);
        cd.findViewById(R.id.ll_com_tow_s).performClick();
        assertShown(cd, true, R.id.ll_com_tow_num, R.id.ll_com_tow_type);

        type(cd, R.id.et_reconTime, "60");
        cd.findViewById(R.id.tv_socket_selector_agent).performClick();   // proxy on
        type(cd, R.id.et_agentPort, "8080");
        choose(cd, R.id.ms_voice_volume, 12);
        choose(cd, R.id.ms_blue_enable, 4);   // 开启, stored as 5
        type(cd, R.id.et_com_zero_num, "200");
        type(cd, R.id.et_com_tow_num, "255");
        cd.findViewById(R.id.ll_save).performClick();
        BluetoothTestSupport.waitForRestartPopup();

        byte[] expected = before.clone();
        expected[244] = 60;
        expected[249] = 0x10;
        expected[42] = 0x1F;   // 8080, high byte first
        expected[43] = (byte) 0x90;
        expected[358] = 12;
        expected[250] = 5;
        expected[361] = (byte) 200;
        expected[365] = (byte) 255;
        byte[] block = bt.standIn.btBlock();
        expected[5] = block[5];   // the CRC, which the stand-in checked before it took the block
        assertArrayEquals(expected, block);
        bt.restartFromPopup("配置成功，是否重启WIFI");

        // Read back: the port numbers above 127 show as they were typed and save again unchanged.
        type(cd, R.id.et_com_zero_num, "");
        cd.findViewById(R.id.ll_read).performClick();
        BluetoothTestSupport.waitUntil("the block read again", () -> text(cd, R.id.et_com_zero_num).length() > 0);
        assertEquals("200", text(cd, R.id.et_com_zero_num));
        assertEquals("255", text(cd, R.id.et_com_tow_num));
        cd.findViewById(R.id.ll_save).performClick();
        BluetoothTestSupport.waitUntil("the second save", () -> bt.standIn.blockWrites() == 2 && latestPopup().isShowing());
        assertArrayEquals(block, bt.standIn.btBlock());

        cd.onBackPressed();
        BluetoothTestSupport.returnTo(bt.homeController, request, cd);
        assertArrayEquals(block, home.bConfig);
    }

    @Test
    public void firmware1RowsShowAndWriteTheirBytes() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(1);
        bt.openHome();
        byte[] before = bt.standIn.btBlock();
        ConfigDeveloperActivity cd = openConfig(bt);
        assertShown(cd, true, R.id.ll_scan_head_type, R.id.ll_ms_com_zero, R.id.ll_ms_com_one, R.id.ll_simulation, R.id.ll_spi, R.id.ll_speed);
        assertShown(cd, false, R.id.ll_blue_enable, R.id.ll_com_zero_s, R.id.ll_secret_key, R.id.ll_com_zero_num);
        assertEquals("STA模式", text(cd, R.id.ms_wifi_mode));
        assertEquals("正常", text(cd, R.id.ms_speed));
        assertEquals("1字节", text(cd, R.id.ms_spi));
        assertEquals("不支持", text(cd, R.id.ms_simulation));
        assertEquals("0", text(cd, R.id.et_scan_head_type));
        assertEquals("38400", text(cd, R.id.ms_com_zero));
        assertEquals("38400", text(cd, R.id.ms_com_one));

        choose(cd, R.id.ms_wifi_mode, 1);   // AP模式
        choose(cd, R.id.ms_speed, 2);       // 高, stored as 3
        choose(cd, R.id.ms_spi, 1);         // 8字节, bit 2
        choose(cd, R.id.ms_simulation, 1);  // 支持, bit 3
        choose(cd, R.id.ms_com_zero, 4);    // 115200, stored as 8
        choose(cd, R.id.ms_com_one, 0);     // 4800, stored as 0
        type(cd, R.id.et_scan_head_type, "7");
        byte[] expected = before.clone();
        expected[245] = 1;
        expected[246] = 3;
        expected[249] = 0x0C;
        expected[250] = 7;
        expected[251] = 8;
        expected[252] = 0;
        assertSaved(bt, cd, expected);
    }

    @Test
    public void firmware2RowsShowAndWriteTheirBytes() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(2);
        bt.openHome();
        byte[] before = bt.standIn.btBlock();
        ConfigDeveloperActivity cd = openConfig(bt);
        assertShown(cd, true, R.id.ll_com_zero_s, R.id.ll_com_one_s, R.id.ll_blue_enable, R.id.ll_simulation, R.id.ll_spi, R.id.ll_speed);
        assertShown(cd, false, R.id.ll_scan_head_type, R.id.ll_com_tow_s, R.id.ll_com_zero_enable, R.id.ll_com_zero_num);
        cd.findViewById(R.id.ll_com_zero_s).performClick();
        cd.findViewById(R.id.ll_com_one_s).performClick();
        assertShown(cd, true, R.id.ll_com_zero_enable, R.id.ll_com_zero_print, R.id.ll_com_zero_type, R.id.ll_com_zero_num, R.id.ll_com_one_num);
        assertEquals("SPP", text(cd, R.id.ms_blue_enable));
        assertEquals("38400", text(cd, R.id.ms_com_zero));
        assertEquals("关闭", text(cd, R.id.ms_com_zero_enable));
        assertEquals("扫描头", text(cd, R.id.ms_com_zero_type));
        assertEquals("扫描头", text(cd, R.id.ms_com_one_type));
        assertEquals("0", text(cd, R.id.et_com_zero_num));

        choose(cd, R.id.ms_blue_enable, 1);       // A2DP, bit 0 of 250
        choose(cd, R.id.ms_com_zero, 1);          // 9600 in the low bits of 251
        choose(cd, R.id.ms_com_zero_enable, 1);   // bit 7 of 251
        choose(cd, R.id.ms_com_one_print, 1);     // bit 5 of 252
        choose(cd, R.id.ms_com_zero_type, 3);     // 打印机
        type(cd, R.id.et_com_zero_num, "128");
        type(cd, R.id.et_com_one_num, "255");
        byte[] expected = before.clone();
        expected[250] = 1;
        expected[251] = (byte) 0x81;
        expected[252] = 0x24;
        expected[253] = 3;
        expected[255] = (byte) 128;
        expected[256] = (byte) 255;
        assertSaved(bt, cd, expected);
    }

    @Test
    public void saveRefusesOutOfRangeValuesAndReportsDeviceFailure() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.openHome();
        byte[] before = bt.standIn.btBlock();
        ConfigDeveloperActivity cd = openConfig(bt);
        int sent = bt.standIn.commands().size();

        assertEquals("请为wifi盒子设置一个正确的网关", save(cd, R.id.et_gateway, "192.168.1", "192.168.1.1"));
        assertEquals("重连时长的取值范围:0~255，请修正...", save(cd, R.id.et_reconTime, "256", "30"));
        cd.findViewById(R.id.tv_socket_selector_agent).performClick();   // proxy on: its address is needed
        assertEquals("请输入代理服务器IP", save(cd, R.id.et_agentIp, "", "192.168.1.200"));
        assertEquals("代理服务器端口范围0~65535", save(cd, R.id.et_agentPort, "65536", "1080"));
        cd.findViewById(R.id.tv_socket_selector_agent).performClick();
        assertEquals("接设备型号的取值范围:0~255，请修正...", save(cd, R.id.et_com_one_num, "256", "0"));
        assertEquals(sent, bt.standIn.commands().size());
        bt.saveFailsOnDeviceError(cd, before);
    }

    /** Home in developer mode, 网络配置, and ConfigDeveloperActivity over Home with the block in its form. */
    private static ConfigDeveloperActivity openConfig(BluetoothTestSupport bt) {
        BluetoothTestSupport.developerMode(bt.homeController.get());
        return bt.openConfig(bt.tapWifiConfig(), ConfigDeveloperActivity.class);
    }

    /** Taps 保存 and checks the block the stand-in then holds (its CRC aside) and the restart popup. */
    private static void assertSaved(BluetoothTestSupport bt, ConfigDeveloperActivity cd, byte[] expected) {
        cd.findViewById(R.id.ll_save).performClick();
        BluetoothTestSupport.waitForRestartPopup();
        byte[] block = bt.standIn.btBlock();
        expected[5] = block[5];
        assertArrayEquals(expected, block);
        assertEquals(1, bt.standIn.blockWrites());
    }

    private static void assertShown(ConfigDeveloperActivity cd, boolean shown, int... rows) {
        for (int row : rows) {
            assertEquals(cd.getResources().getResourceEntryName(row), shown ? View.VISIBLE : View.GONE,
                    cd.findViewById(row).getVisibility());
        }
    }
}
