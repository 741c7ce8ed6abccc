/*
 * Tests the user custom-config screen against the JSON that bt.standIn holds at USER. Here every
 * entry is a list row and there are no fixed fields. The tests cover reads and saves that need
 * more than one data transfer, and data that is refused for being empty, too long or not JSON.
 * They also cover device error replies and the 60 s timeout of the progress dialog. openScreen
 * opens Home in its default user mode before tapping into the screen, so every test starts from a
 * completed read.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.os.Looper;
import android.widget.ListView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.delete;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.entries;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.rename;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.rows;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.settle;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.tapAfterDebounce;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.type;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J10: HomeActivity (user mode) → btn_limit_print → CustomConfigUserActivity reads, edits and saves the user data at 0x0800. */
@RunWith(RobolectricTestRunner.class)
public class CustomConfigUserTest {
    /**
     * 0x800 is 2048; the length prefix for this block sits at memory() indexes USER and USER + 1,
     * as the oversize case shows.
     */
    private static final int USER = 0x800;

    @Test
    public void userEditsTheDeviceRowsAndSavesThem() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        String longContent = String.join("", Collections.nCopies(260, "A"));   // two 1065 data reads
        bt.standIn.store(USER, "{\"data\":[{\"name\":\"标题\",\"content\":\"" + longContent + "\"},{\"name\":\"b\",\"content\":\"2\"}]}");
        CustomConfigUserActivity screen = openScreen(bt);
        waitForToast("读取成功");
        ListView list = screen.findViewById(R.id.lv_config);
        assertEquals(Arrays.asList("标题=" + longContent, "b=2"), rows(list));

        screen.findViewById(R.id.btn_close).performClick();
        // Initialization gives seven default rows. The edits then set row 0's content, rename row
        // 1, delete row 6 and add a new last row at index 6.
        screen.findViewById(R.id.btn_config_initialization).performClick();
        settle();
        type(list, 0, "DL-635");
        rename(list, 1, "编号");
        delete(list, 6);
        screen.findViewById(R.id.btn_add_config).performClick();
        settle();
        rename(list, 6, "备注");
        String note = String.join("", Collections.nCopies(100, "中"));   // 300 UTF-8 bytes: two 1066 chunks
        type(list, 6, note);
        // The untouched default rows keep empty content; only 机型, 编号 and 备注 carry values.
        List<String> edited = Arrays.asList("机型=DL-635", "编号=", "仿真指令=", "DPI=", "打印类型=", "纸张宽度=", "备注=" + note);
        assertEquals(edited, rows(list));

        screen.findViewById(R.id.ll_save).performClick();
        waitForToast("保存成功");
        // The whole edited list, including the 300-byte note, must come back from storage in the
        // same order.
        assertEquals(edited, entries(bt.standIn.stored(USER)));
    }

    @Test
    public void emptyOversizedAndMalformedDataAreRefused() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        CustomConfigUserActivity screen = openScreen(bt);
        waitForToast("该设备无数据");
        ListView list = screen.findViewById(R.id.lv_config);
        assertEquals(Collections.emptyList(), rows(list));
        // An empty list gets one added row. The 2100 characters typed into it make the later save
        // exceed 2048 bytes.
        screen.findViewById(R.id.btn_add_config).performClick();
        settle();
        String big = String.join("", Collections.nCopies(2100, "x"));
        type(list, 0, big);

        // A stored length over 2048 is not read.
        bt.standIn.memory()[USER] = 0x01;
        bt.standIn.memory()[USER + 1] = 0x08;   // 2049
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("该设备数据有误");

        // Stored bytes that are not JSON leave the rows as they were.
        bt.standIn.store(USER, "data");
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("数据有误，请重新配置");
        // The single row, with an empty name and the 2100-character content, survives both refused
        // reads.
        assertEquals(Collections.singletonList("=" + big), rows(list));

        // More than 2048 bytes of JSON: the app does not send it, and closes its progress dialog.
        tapAfterDebounce(screen.findViewById(R.id.ll_save));
        waitForToast("配置长度大于2K, 不予处理");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(bt.standIn.commands().contains("1066"));
        // The refused save sent nothing, so storage still holds the non-JSON text written above.
        assertEquals("data", bt.standIn.stored(USER));
    }

    @Test
    public void deviceErrorRepliesToastAndAStalledReadTimesOut() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        String data = "{\"data\":[{\"name\":\"a\",\"content\":\"1\"}]}";
        bt.standIn.store(USER, data);
        CustomConfigUserActivity screen = openScreen(bt);
        waitForToast("读取成功");
        ListView list = screen.findViewById(R.id.lv_config);

        bt.standIn.failCommand("1066", 0x90);
        type(list, 0, "2");
        screen.findViewById(R.id.ll_save).performClick();
        // The user screen shows its own save-failure text, not the developer screen's generic one.
        waitForToast("保存配置失败");
        assertEquals(data, bt.standIn.stored(USER));

        // A status-only 00 reply to a data read fits no branch: the progress dialog times out after 60 s.
        bt.standIn.failCommand("1065", 0);
        // Counts the commands so far, so the wait below matches only the two this read sends.
        int sent = bt.standIn.commands().size();
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        BluetoothTestSupport.waitUntil("1064 and the length read", () -> bt.standIn.commands().size() == sent + 2);
        // Advancing the main looper by 60 s fires the progress dialog's timeout, since no reply
        // branch closed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("操作超时", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bt.standIn.failCommand("1065", 0x89);
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        // Each stage of a read fails with its own toast: a 1065 error gives the read-failure text,
        // and a 1064 error gives the channel-open failure.
        waitForToast("读取配置失败");
        bt.standIn.failCommand("1064", 0x91);
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("数据通道开启失败");
        // Neither failed save nor failed reads touched the rows, so the edit "2" is still shown.
        assertEquals(Collections.singletonList("a=2"), rows(list));
    }

    /**
     * User mode is Home's default, so unlike the developer test there are no title taps.
     */
    private static CustomConfigUserActivity openScreen(BluetoothTestSupport bt) {
        bt.openHome();
        return bt.openCustom(CustomConfigUserActivity.class);
    }
}
