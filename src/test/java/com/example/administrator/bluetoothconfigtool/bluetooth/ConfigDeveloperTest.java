package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
        ActivityController<HomeActivity> home = openHome(bt);
        byte[] before = bt.standIn.btBlock();
        ShadowActivity.IntentForResult request = openConfig(home);
        ConfigDeveloperActivity cd = BluetoothTestSupport.openOver(home, request.intent, ConfigDeveloperActivity.class);
        BluetoothTestSupport.waitUntil("the block in the form", () -> text(cd, R.id.et_ssid).length() > 0);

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
        BluetoothTestSupport.waitUntil("the restart popup", () -> latestPopup() != null && latestPopup().isShowing());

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
        View restart = latestPopup().getContentView();
        assertEquals("配置成功，是否重启WIFI", ((TextView) restart.findViewById(R.id.tv_text1)).getText().toString());
        restart.findViewById(R.id.tvRestart).performClick();
        BluetoothTestSupport.waitUntil("the restart", () -> bt.standIn.restarts() == 1 && !latestPopup().isShowing());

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
        BluetoothTestSupport.returnTo(home, request, cd);
        assertArrayEquals(block, home.get().bConfig);
    }

    @Test
    public void firmware1RowsShowAndWriteTheirBytes() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(1);
        ActivityController<HomeActivity> home = openHome(bt);
        byte[] before = bt.standIn.btBlock();
        ConfigDeveloperActivity cd = BluetoothTestSupport.openOver(home, openConfig(home).intent, ConfigDeveloperActivity.class);
        BluetoothTestSupport.waitUntil("the block in the form", () -> text(cd, R.id.et_ssid).length() > 0);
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
        ActivityController<HomeActivity> home = openHome(bt);
        byte[] before = bt.standIn.btBlock();
        ConfigDeveloperActivity cd = BluetoothTestSupport.openOver(home, openConfig(home).intent, ConfigDeveloperActivity.class);
        BluetoothTestSupport.waitUntil("the block in the form", () -> text(cd, R.id.et_ssid).length() > 0);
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
        ActivityController<HomeActivity> home = openHome(bt);
        byte[] before = bt.standIn.btBlock();
        ConfigDeveloperActivity cd = BluetoothTestSupport.openOver(home, openConfig(home).intent, ConfigDeveloperActivity.class);
        BluetoothTestSupport.waitUntil("the block in the form", () -> text(cd, R.id.et_ssid).length() > 0);
        int sent = bt.standIn.commands().size();

        assertEquals("请为wifi盒子设置一个正确的网关", save(cd, R.id.et_gateway, "192.168.1", "192.168.1.1"));
        assertEquals("重连时长的取值范围:0~255，请修正...", save(cd, R.id.et_reconTime, "256", "30"));
        cd.findViewById(R.id.tv_socket_selector_agent).performClick();   // proxy on: its address is needed
        assertEquals("请输入代理服务器IP", save(cd, R.id.et_agentIp, "", "192.168.1.200"));
        assertEquals("代理服务器端口范围0~65535", save(cd, R.id.et_agentPort, "65536", "1080"));
        cd.findViewById(R.id.tv_socket_selector_agent).performClick();
        assertEquals("接设备型号的取值范围:0~255，请修正...", save(cd, R.id.et_com_one_num, "256", "0"));
        assertEquals(sent, bt.standIn.commands().size());

        bt.standIn.failCommand("1018", 0x86);
        cd.findViewById(R.id.ll_save).performClick();
        BluetoothTestSupport.waitUntil("配置失败", () -> "配置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(latestPopup());
        assertEquals(0, bt.standIn.blockWrites());
        assertArrayEquals(before, bt.standIn.btBlock());
    }

    /** Opens Home over the stand-in and waits for its overview (block, device info, first status poll). */
    private static ActivityController<HomeActivity> openHome(BluetoothTestSupport bt) {
        bt.openMain();
        bt.discover();
        ActivityController<HomeActivity> home = bt.tapRowAndOpenHomeController();
        TextView state = home.get().findViewById(R.id.tv_wifi_state);
        BluetoothTestSupport.waitUntil("Home's status line", () -> state.getText().length() > 0);
        return home;
    }

    /** Three taps on Home's title switch to developer mode; then 网络配置 starts the config screen. */
    private static ShadowActivity.IntentForResult openConfig(ActivityController<HomeActivity> home) {
        View title = ((ViewGroup) ((ViewGroup) home.get().findViewById(R.id.activity_home)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < 3; i++) {
            title.performClick();
        }
        BluetoothTestSupport.waitUntil("developer mode", () -> "当前处于开发者模式".equals(ShadowToast.getTextOfLatestToast()));
        home.get().findViewById(R.id.btn_wifi_config).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(130, request.requestCode);
        return request;
    }

    /** Taps 保存 and checks the block the stand-in then holds (its CRC aside) and the restart popup. */
    private static void assertSaved(BluetoothTestSupport bt, ConfigDeveloperActivity cd, byte[] expected) {
        cd.findViewById(R.id.ll_save).performClick();
        BluetoothTestSupport.waitUntil("the restart popup", () -> latestPopup() != null && latestPopup().isShowing());
        byte[] block = bt.standIn.btBlock();
        expected[5] = block[5];
        assertArrayEquals(expected, block);
        assertEquals(1, bt.standIn.blockWrites());
    }

    /** Types bad into the field, taps 保存, puts good back and returns the toast the save showed. */
    private static String save(ConfigDeveloperActivity cd, int field, String bad, String good) {
        type(cd, field, bad);
        cd.findViewById(R.id.ll_save).performClick();
        type(cd, field, good);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertShown(ConfigDeveloperActivity cd, boolean shown, int... rows) {
        for (int row : rows) {
            assertEquals(cd.getResources().getResourceEntryName(row), shown ? View.VISIBLE : View.GONE,
                    cd.findViewById(row).getVisibility());
        }
    }

    /** Taps a drop-down and picks the item at index from the list it shows. */
    private static void choose(ConfigDeveloperActivity cd, int spinner, int index) {
        cd.findViewById(spinner).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    private static String text(ConfigDeveloperActivity cd, int id) {
        return ((TextView) cd.findViewById(id)).getText().toString();
    }

    private static void type(ConfigDeveloperActivity cd, int id, String s) {
        ((EditText) cd.findViewById(id)).setText(s);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
