/*
 * Tests the developer custom-config screen against the JSON that bt.standIn holds at DEV. The
 * first seven entries are the fixed fields, shown in spinners and text boxes. Every later entry is
 * a row in lv_config. Each test opens the screen through Home in developer mode and waits for the
 * read toast. It then edits and saves, or makes the stored data bad, and checks the toast and what
 * stayed stored. fixed() reads the seven widgets in stored order, so its lists line up with the
 * first seven saved entries.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.widget.ListView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.choose;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.delete;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.entries;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.rename;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.rows;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.settle;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.tapAfterDebounce;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.text;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.type;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J11: HomeActivity switched to developer mode → btn_limit_print → CustomConfigDeveloperActivity reads, edits and
 * saves the seven fixed fields and the rows at 0x0000.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomConfigDeveloperTest {
    /**
     * memory() is also indexed with DEV directly, so the two length bytes for this block sit at
     * DEV and DEV + 1.
     */
    private static final int DEV = 0x0000;
    /**
     * The seven fixed entries in the order the screen expects. The spinner fields store a number
     * that the screen shows as a label; for example, model 10 reads back as "DS-1100II" and DPI 2
     * as "203".
     */
    private static final String FIXED = "{\"name\":\"机型\",\"content\":10},{\"name\":\"机号\",\"content\":\"A001\"},"
            + "{\"name\":\"仿真指令\",\"content\":1},{\"name\":\"DPI\",\"content\":2},{\"name\":\"打印类型\",\"content\":1},"
            + "{\"name\":\"打印宽度\",\"content\":\"80\"},{\"name\":\"打印长度\",\"content\":\"120\"}";

    @Test
    public void developerEditsFixedFieldsAndRowsAndSavesThem() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        // Eight entries: the seven fixed ones plus 速度, which becomes the only list row.
        bt.standIn.store(DEV, "{\"data\":[" + FIXED + ",{\"name\":\"速度\",\"content\":\"5\"}]}");
        CustomConfigDeveloperActivity screen = openScreen(bt);
        waitForToast("读取成功");
        assertEquals(Arrays.asList("DS-1100II", "A001", "EPL", "203", "连续", "80", "120"), fixed(screen));
        ListView list = screen.findViewById(R.id.lv_config);
        assertEquals(Collections.singletonList("速度=5"), rows(list));

        // One row edited and saved: the fixed fields keep what was read, and show it again on the next read.
        type(list, 0, "6");
        screen.findViewById(R.id.ll_save).performClick();
        waitForToast("保存成功");
        // The fixed fields are saved as the raw values that were read, not as the labels shown,
        // followed by the edited row.
        assertEquals(Arrays.asList("机型=10", "机号=A001", "仿真指令=1", "DPI=2", "打印类型=1", "打印宽度=80", "打印长度=120",
                "速度=6"), entries(bt.standIn.stored(DEV)));
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("读取成功");
        assertEquals(Arrays.asList("DS-1100II", "A001", "EPL", "203", "连续", "80", "120"), fixed(screen));

        // Spinner indexes are not always the saved values: model index 11 shows "WL-110S(EI)" but
        // is saved as 102, while the emulation, DPI and print-type indexes 2, 3 and 0 are saved as
        // they are.
        choose(screen, R.id.ms_model, 11);
        choose(screen, R.id.ms_simulation_instruction, 2);
        choose(screen, R.id.ms_dpi, 3);
        choose(screen, R.id.ms_print_type, 0);
        type(screen, R.id.et_num, "B002");
        type(screen, R.id.et_print_width, "100");
        type(screen, R.id.et_print_height, "150");
        assertEquals(Arrays.asList("WL-110S(EI)", "B002", "ESC/P", "300", "标签", "100", "150"), fixed(screen));
        screen.findViewById(R.id.btn_close).performClick();
        // Initialization replaces the rows with a default set of seven. settle() lets the list
        // redraw before rows are edited by position.
        screen.findViewById(R.id.btn_config_initialization).performClick();
        settle();
        // Deleting row 0 shifts the rest up, so the rename and type at index 0 land on what was
        // the second default row.
        delete(list, 0);
        rename(list, 0, "浓度");
        type(list, 0, "8");
        // The added row becomes index 6 of seven rows, which is why the rename targets 6.
        screen.findViewById(R.id.btn_add_config).performClick();
        settle();
        rename(list, 6, "备注");
        // Rows left untouched save with empty content, so they appear as "name=".
        List<String> edited = Arrays.asList("浓度=8", "仿真指令=", "DPI=", "打印类型=", "纸张宽度=", "纸张长度=", "备注=");
        assertEquals(edited, rows(list));

        tapAfterDebounce(screen.findViewById(R.id.ll_save));
        waitForToast("保存成功");
        // The saved JSON must be the seven fixed values taken from the widgets followed by every
        // row, in that exact order and count.
        List<String> saved = new ArrayList<>(Arrays.asList("机型=102", "机号=B002", "仿真指令=2", "DPI=3", "打印类型=0",
                "打印宽度=100", "打印长度=150"));
        saved.addAll(edited);
        assertEquals(saved, entries(bt.standIn.stored(DEV)));
    }

    @Test
    public void emptyShortAndOversizedDataAreRefused() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        CustomConfigDeveloperActivity screen = openScreen(bt);
        waitForToast("该设备无数据");
        // What the widgets show with no data: spinner defaults and empty text fields.
        List<String> blank = Arrays.asList("DL-210", "", "ZPI", "144", "标签", "", "");
        assertEquals(blank, fixed(screen));

        // Fewer than the seven fixed entries: nothing on screen changes.
        bt.standIn.store(DEV, "{\"data\":[{\"name\":\"机型\",\"content\":3},{\"name\":\"机号\",\"content\":\"A001\"}]}");
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        // A block with fewer than seven entries is refused as a whole, so the fixed widgets keep
        // the blank values.
        waitForToast("数据有误，请重新配置");
        assertEquals(blank, fixed(screen));

        // The length prefix is stored low byte first: 0x01 + 0x08 × 256 = 2049, one past the 2048
        // limit, so the read is refused before any data is fetched.
        bt.standIn.memory()[DEV] = 0x01;
        bt.standIn.memory()[DEV + 1] = 0x08;   // 2049
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("该设备数据有误");

        // More than 2048 bytes of JSON: the app does not send it, and closes its progress dialog.
        type(screen, R.id.et_num, String.join("", Collections.nCopies(2100, "9")));
        tapAfterDebounce(screen.findViewById(R.id.ll_save));
        waitForToast("配置长度大于2K, 不予处理");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(bt.standIn.commands().contains("1066"));
    }

    @Test
    public void deviceErrorRepliesToast() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        String data = "{\"data\":[" + FIXED + "]}";
        bt.standIn.store(DEV, data);
        CustomConfigDeveloperActivity screen = openScreen(bt);
        waitForToast("读取成功");

        // The save command gets an error status back, so the stored block stays exactly as it was
        // first written.
        bt.standIn.failCommand("1066", 0x90);
        type(screen, R.id.et_num, "B002");
        tapAfterDebounce(screen.findViewById(R.id.ll_save));
        waitForToast("操作失败");
        assertEquals(data, bt.standIn.stored(DEV));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bt.standIn.failCommand("1065", 0x89);
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("操作失败");
        // The read stops at the failing 1065; no command follows it.
        assertEquals("1065", last(bt));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bt.standIn.failCommand("1064", 0x91);
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("操作失败");
        assertEquals("1064", last(bt));
        // The failed read at 1064 does not overwrite the edit typed before the failed save.
        assertEquals("B002", text(screen, R.id.et_num));
    }

    /** Main → Home, three taps on Home's title (developer mode), then btn_limit_print. */
    private static CustomConfigDeveloperActivity openScreen(BluetoothTestSupport bt) {
        BluetoothTestSupport.developerMode(bt.openHome());
        return bt.openCustom(CustomConfigDeveloperActivity.class);
    }

    /** Model, number, emulation, DPI, print type, width, length as shown. */
    private static List<String> fixed(CustomConfigDeveloperActivity screen) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.ms_model, R.id.et_num, R.id.ms_simulation_instruction, R.id.ms_dpi,
                R.id.ms_print_type, R.id.et_print_width, R.id.et_print_height}) {
            shown.add(text(screen, id));
        }
        return shown;
    }

    /**
     * Returns the newest command sent to bt.standIn; it throws if none has been sent yet.
     */
    private static String last(BluetoothTestSupport bt) {
        List<String> commands = bt.standIn.commands();
        return commands.get(commands.size() - 1);
    }
}
