package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J10: HomeActivity (user mode) → btn_limit_print → CustomConfigUserActivity reads, edits and saves the user data at 0x0800. */
@RunWith(RobolectricTestRunner.class)
public class CustomConfigUserTest {
    private static final int USER = 0x800;

    @Test
    public void userEditsTheDeviceRowsAndSavesThem() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        String longContent = String.join("", Collections.nCopies(260, "A"));   // two 1065 data reads
        store(bt, USER, "{\"data\":[{\"name\":\"标题\",\"content\":\"" + longContent + "\"},{\"name\":\"b\",\"content\":\"2\"}]}");
        CustomConfigUserActivity screen = openScreen(bt);
        waitForToast("读取成功");
        ListView list = screen.findViewById(R.id.lv_config);
        assertEquals(Arrays.asList("标题=" + longContent, "b=2"), rows(list));

        screen.findViewById(R.id.btn_close).performClick();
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
        List<String> edited = Arrays.asList("机型=DL-635", "编号=", "仿真指令=", "DPI=", "打印类型=", "纸张宽度=", "备注=" + note);
        assertEquals(edited, rows(list));

        screen.findViewById(R.id.ll_save).performClick();
        waitForToast("保存成功");
        assertEquals(edited, entries(stored(bt, USER)));
    }

    @Test
    public void emptyOversizedAndMalformedDataAreRefused() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        CustomConfigUserActivity screen = openScreen(bt);
        waitForToast("该设备无数据");
        ListView list = screen.findViewById(R.id.lv_config);
        assertEquals(Collections.emptyList(), rows(list));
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
        store(bt, USER, "data");
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("数据有误，请重新配置");
        assertEquals(Collections.singletonList("=" + big), rows(list));

        // More than 2048 bytes of JSON: the app does not send it.
        tapAfterDebounce(screen.findViewById(R.id.ll_save));
        waitForToast("配置长度大于2K, 不予处理");
        assertFalse(bt.standIn.commands().contains("1066"));
        assertEquals("data", stored(bt, USER));
    }

    @Test
    public void deviceErrorRepliesToastAndAStalledReadTimesOut() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        String data = "{\"data\":[{\"name\":\"a\",\"content\":\"1\"}]}";
        store(bt, USER, data);
        CustomConfigUserActivity screen = openScreen(bt);
        waitForToast("读取成功");
        ListView list = screen.findViewById(R.id.lv_config);

        bt.standIn.failCommand("1066", 0x90);
        type(list, 0, "2");
        screen.findViewById(R.id.ll_save).performClick();
        waitForToast("保存配置失败");
        assertEquals(data, stored(bt, USER));

        // A status-only 00 reply to a data read fits no branch: the progress dialog times out after 60 s.
        bt.standIn.failCommand("1065", 0);
        int sent = bt.standIn.commands().size();
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        BluetoothTestSupport.waitUntil("1064 and the length read", () -> bt.standIn.commands().size() == sent + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("操作超时", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bt.standIn.failCommand("1065", 0x89);
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("读取配置失败");
        bt.standIn.failCommand("1064", 0x91);
        tapAfterDebounce(screen.findViewById(R.id.ll_read));
        waitForToast("数据通道开启失败");
        assertEquals(Collections.singletonList("a=2"), rows(list));
    }

    /** Main → Home (user mode), once Home has read the device and shown its status. */
    static HomeActivity openHome(BluetoothTestSupport bt) {
        bt.openMain();
        bt.discover();
        HomeActivity home = bt.tapRowAndOpenHome();
        TextView state = home.findViewById(R.id.tv_wifi_state);
        BluetoothTestSupport.waitUntil("Home's status line", () -> state.getText().length() > 0);
        return home;
    }

    private static CustomConfigUserActivity openScreen(BluetoothTestSupport bt) {
        HomeActivity home = openHome(bt);
        home.findViewById(R.id.btn_limit_print).performClick();
        return BluetoothTestSupport.openOver(bt.homeController, BluetoothTestSupport.waitForStarted(home), CustomConfigUserActivity.class);
    }

    static void waitForToast(String text) {
        BluetoothTestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        settle();
    }

    /** Runs what the screens post with small delays (list refreshes after 20 ms). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Types text into the row's content field. */
    static void type(ListView list, int row, String text) {
        shadowOf(list).populateItems();
        ((EditText) list.getChildAt(row).findViewById(R.id.et_config_content)).setText(text);
    }

    /** Read and save share a 1 s guard against double taps. */
    static void tapAfterDebounce(View button) throws InterruptedException {
        Thread.sleep(1010);
        ShadowToast.reset();
        button.performClick();
    }

    /** The rows as the list shows them, "name=content". */
    static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_config_name)).getText() + "="
                    + ((EditText) row.findViewById(R.id.et_config_content)).getText());
        }
        return rows;
    }

    /** Taps the row's name and names it in the popup. */
    static void rename(ListView list, int row, String name) {
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.tv_config_name).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_config_name)).setText(name);
        popup.findViewById(R.id.btn_yes).performClick();
        settle();
    }

    /** Long-presses the row and picks the context menu's only item. */
    static void delete(ListView list, int row) {
        shadowOf(list).populateItems();
        list.getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该项", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        settle();
    }

    /** Puts a 2-byte LE length and the UTF-8 json at base. */
    static void store(BluetoothTestSupport bt, int base, String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        synchronized (bt.standIn) {
            byte[] mem = bt.standIn.memory();
            mem[base] = (byte) b.length;
            mem[base + 1] = (byte) (b.length >> 8);
            System.arraycopy(b, 0, mem, base + 2, b.length);
        }
    }

    /** The JSON a save left at base, by its LE length. */
    static String stored(BluetoothTestSupport bt, int base) {
        synchronized (bt.standIn) {
            byte[] mem = bt.standIn.memory();
            int n = (mem[base] & 0xFF) + (mem[base + 1] & 0xFF) * 256;
            return new String(mem, base + 2, n, StandardCharsets.UTF_8);
        }
    }

    /** The "data" entries of a stored JSON, "name=content". */
    static List<String> entries(String json) throws Exception {
        JSONArray data = new JSONObject(json).getJSONArray("data");
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            entries.add(data.getJSONObject(i).getString("name") + "=" + data.getJSONObject(i).getString("content"));
        }
        return entries;
    }
}
