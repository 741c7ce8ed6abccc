package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21 / J22: ConfigActivity's goToCustom opens the user custom-data screen, or after five taps on
 * the title the developer one; each reads its rows from the stand-in's memory over UDP (user area
 * 0x0800, developer area 0x0000), lets them be edited and saves them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")  // tall enough that every list row is laid out
public class CustomDataTest extends WifiTestSupport {
    private static final int USER = 0x0800;
    /**
     * Start of the developer area, read only by the developer screen.
     */
    private static final int DEVELOPER = 0x0000;

    @Test
    public void userReadsEditsAndSavesRows() throws Exception {
        startStandIn(WifiLayout.CON, true);
        // Four rows, the last with a long Chinese note, to check that the content reads back
        // whole.
        standIn.store(USER, "{\"data\":[{\"name\":\"机型\",\"content\":\"DL-210\"},{\"name\":\"机号\",\"content\":\"0001\"},"
                + "{\"name\":\"地址\",\"content\":\"192.168.1.10\"},{\"name\":\"备注\",\"content\":\"仓库一号线，每班开机前检查纸张和碳带\"}]}");
        WifiCustomUserActivity user = open(WifiTestSupport.findDevice(), WifiCustomUserActivity.class);
        ListView rows = (ListView) user.findViewById(R.id.lv_config);

        WifiTestSupport.waitForToast("读取成功");
        awaitRows(rows, 4);
        assertEquals("机型", name(rows, 0));
        assertEquals("DL-210", content(rows, 0).getText().toString());
        assertEquals("备注", name(rows, 3));
        assertEquals("仓库一号线，每班开机前检查纸张和碳带", content(rows, 3).getText().toString());

        // btn_config_initialization replaces the rows with 7 preset names and empty contents; row
        // 6 is 纸张长度.
        user.findViewById(R.id.btn_config_initialization).performClick();
        awaitRows(rows, 7);
        assertEquals("纸张长度", name(rows, 6));
        assertEquals("", content(rows, 0).getText().toString());
        // btn_add_config appends one row, which rename then names.
        user.findViewById(R.id.btn_add_config).performClick();
        awaitRows(rows, 8);
        rename(user, rows, 7, "备注");
        content(rows, 0).setText("DL-630");
        content(rows, 7).setText("第二班");
        user.findViewById(R.id.ll_save).performClick();

        WifiTestSupport.waitForToast("保存成功");
        // The save keeps row order and the edited contents, and writes empty strings for rows left
        // blank.
        assertEquals("{\"data\":[{\"name\":\"机型\",\"content\":\"DL-630\"},{\"name\":\"机号\",\"content\":\"\"},"
                + "{\"name\":\"仿真指令\",\"content\":\"\"},{\"name\":\"DPI\",\"content\":\"\"},{\"name\":\"打印类型\",\"content\":\"\"},"
                + "{\"name\":\"纸张宽度\",\"content\":\"\"},{\"name\":\"纸张长度\",\"content\":\"\"},{\"name\":\"备注\",\"content\":\"第二班\"}]}",
                standIn.stored(USER));
    }

    @Test
    public void userScreenReportsEmptyDeviceAndDeviceErrors() throws Exception {
        startStandIn(WifiLayout.CON, true);
        WifiCustomUserActivity user = open(WifiTestSupport.findDevice(), WifiCustomUserActivity.class);
        ListView rows = (ListView) user.findViewById(R.id.lv_config);

        // With nothing stored, the read reports no data and shows no rows.
        WifiTestSupport.waitForToast("该设备无数据");
        assertEquals(0, rows.getCount());

        // 0x89 is 137, the code shown in the toast; the area stays empty after the failed write.
        standIn.failCommand("66", 0x89);
        user.findViewById(R.id.ll_save).performClick();
        WifiTestSupport.waitForToast("写入用户数据失败,错误码为137");
        assertEquals("", standIn.stored(USER));

        standIn.failCommand("65", 0x86);
        Thread.sleep(1100);  // the screen ignores a read tap within 1 s of the save tap
        user.findViewById(R.id.ll_read).performClick();
        // 0x86 is 134.
        WifiTestSupport.waitForToast("读取用户数据失败,错误码为134");
    }

    @Test
    public void developerReadsFixedFieldsAndRowsAndSavesThem() throws Exception {
        startStandIn(WifiLayout.CON, true);
        // The seven fixed fields come first. 机型, 仿真指令, DPI and 打印类型 hold numeric codes shown as
        // spinner labels: 3 shows DL-635, 1 shows EPL, 2 shows 203 and 1 shows 连续. Only the rows
        // after them, here 备注, go into the list.
        String read = "{\"data\":[{\"name\":\"机型\",\"content\":3},{\"name\":\"机号\",\"content\":\"12\"},"
                + "{\"name\":\"仿真指令\",\"content\":1},{\"name\":\"DPI\",\"content\":2},{\"name\":\"打印类型\",\"content\":1},"
                + "{\"name\":\"打印宽度\",\"content\":\"80\"},{\"name\":\"打印长度\",\"content\":\"60\"},{\"name\":\"备注\",\"content\":\"A\"}]}";
        standIn.store(DEVELOPER, read);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiTestSupport.developerMode(config);
        WifiCustomDeveloperActivity dev = open(config, WifiCustomDeveloperActivity.class);
        ListView rows = (ListView) dev.findViewById(R.id.lv_config);

        WifiTestSupport.waitForToast("读取成功");
        assertEquals("DL-635", text(dev, R.id.ms_model));
        assertEquals("12", text(dev, R.id.et_num));
        assertEquals("EPL", text(dev, R.id.ms_simulation_instruction));
        assertEquals("203", text(dev, R.id.ms_dpi));
        assertEquals("连续", text(dev, R.id.ms_print_type));
        assertEquals("80", text(dev, R.id.et_print_width));
        assertEquals("60", text(dev, R.id.et_print_height));
        awaitRows(rows, 1);
        assertEquals("备注", name(rows, 0));
        assertEquals("A", content(rows, 0).getText().toString());

        // One row edited and saved: the fixed fields keep what was read, and show it again on the next read.
        content(rows, 0).setText("B");
        dev.findViewById(R.id.ll_save).performClick();
        WifiTestSupport.waitForToast("保存成功");
        // Only the row changed; the fixed fields are written back with the codes that were read.
        assertEquals(read.replace("\"A\"", "\"B\""), standIn.stored(DEVELOPER));
        Thread.sleep(1100);  // the screen ignores a read tap within 1 s of the save tap
        dev.findViewById(R.id.ll_read).performClick();
        WifiTestSupport.waitForToast("读取成功");
        assertEquals("DL-635", text(dev, R.id.ms_model));
        assertEquals("EPL", text(dev, R.id.ms_simulation_instruction));
        assertEquals("203", text(dev, R.id.ms_dpi));
        assertEquals("连续", text(dev, R.id.ms_print_type));

        // Item 10 is saved as 机型 code 101, so the spinner position and the stored code differ; the
        // other spinners store their index as it is: ESC/P 2, 300 3, 标签 0.
        pick(dev, R.id.ms_model, 10, "WL-110(EI)");
        pick(dev, R.id.ms_simulation_instruction, 2, "ESC/P");
        pick(dev, R.id.ms_dpi, 3, "300");
        pick(dev, R.id.ms_print_type, 0, "标签");
        type(dev, R.id.et_num, "34");
        type(dev, R.id.et_print_width, "100");
        type(dev, R.id.et_print_height, "150");
        dev.findViewById(R.id.btn_add_config).performClick();
        awaitRows(rows, 2);
        rename(dev, rows, 1, "颜色");
        content(rows, 0).setText("B");
        content(rows, 1).setText("黑");
        // Waits past the 1 s gap after the read tap before tapping save.
        Thread.sleep(1100);
        dev.findViewById(R.id.ll_save).performClick();

        WifiTestSupport.waitForToast("保存成功");
        assertEquals("{\"data\":[{\"name\":\"机型\",\"content\":101},{\"name\":\"机号\",\"content\":\"34\"},"
                + "{\"name\":\"仿真指令\",\"content\":2},{\"name\":\"DPI\",\"content\":3},{\"name\":\"打印类型\",\"content\":0},"
                + "{\"name\":\"打印宽度\",\"content\":\"100\"},{\"name\":\"打印长度\",\"content\":\"150\"},"
                + "{\"name\":\"备注\",\"content\":\"B\"},{\"name\":\"颜色\",\"content\":\"黑\"}]}",
                standIn.stored(DEVELOPER));
    }

    @Test
    public void developerScreenRejectsShortDataAndReportsEmptyDeviceAndDeviceErrors() throws Exception {
        startStandIn(WifiLayout.CON, true);
        // Only two of the seven fixed fields.
        String shortData = "{\"data\":[{\"name\":\"机型\",\"content\":3},{\"name\":\"机号\",\"content\":\"12\"}]}";
        standIn.store(DEVELOPER, shortData);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiTestSupport.developerMode(config);
        WifiCustomDeveloperActivity dev = open(config, WifiCustomDeveloperActivity.class);

        // fewer than the 7 fixed fields: refused, the form keeps its defaults
        WifiTestSupport.waitForToast("数据有误，请重新配置");
        // DL-210 and an empty number are the form's defaults.
        assertEquals("DL-210", text(dev, R.id.ms_model));
        assertEquals("", text(dev, R.id.et_num));

        standIn.failCommand("66", 0x89);
        dev.findViewById(R.id.ll_save).performClick();
        WifiTestSupport.waitForToast("写入用户数据失败,错误码为137");
        // A failed write leaves the stored text as it was.
        assertEquals(shortData, standIn.stored(DEVELOPER));

        // The two length bytes, low then high, become 0, so the stored length is 0.
        standIn.memory()[DEVELOPER] = 0;  // empty the device
        standIn.memory()[DEVELOPER + 1] = 0;
        // Cleared so that an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        Thread.sleep(1100);  // the screen ignores a read tap within 1 s of the save tap
        dev.findViewById(R.id.ll_read).performClick();
        WifiTestSupport.waitForToast("该设备无数据");

        standIn.failCommand("65", 0x86);
        Thread.sleep(1100);
        dev.findViewById(R.id.ll_read).performClick();
        // a 24-byte failure reply fails the length read's 26-byte check before its status is read
        WifiTestSupport.waitForToast("读取用户数据失败");
    }

    @Test
    public void screensStopAtAStoredLengthAbove2048() throws Exception {
        startStandIn(WifiLayout.CON, true);
        standIn.memory()[USER] = 0x01;  // stored length 0x0801 = 2049 in both areas
        standIn.memory()[USER + 1] = 0x08;
        standIn.memory()[DEVELOPER] = 0x01;
        standIn.memory()[DEVELOPER + 1] = 0x08;
        ConfigActivity config = WifiTestSupport.findDevice();
        open(config, WifiCustomUserActivity.class);
        WifiTestSupport.waitForToast("该设备数据有误");
        // Gives any further reads time to arrive before they are counted.
        Thread.sleep(500);
        assertEquals(1, reads());  // the length read, no more

        WifiTestSupport.developerMode(config);
        ShadowToast.reset();
        open(config, WifiCustomDeveloperActivity.class);
        WifiTestSupport.waitForToast("该设备数据有误");
        Thread.sleep(500);
        // The count carries over from the user screen: each screen made only its length read.
        assertEquals(2, reads());
    }

    @Test
    public void readsFillTheShownListOnTheMainThread() throws Exception {
        startStandIn(WifiLayout.CON, true);
        // One user row; the developer data holds the seven fixed fields and the same row.
        standIn.store(USER, "{\"data\":[{\"name\":\"备注\",\"content\":\"A\"}]}");
        standIn.store(DEVELOPER, "{\"data\":[{\"name\":\"机型\",\"content\":3},{\"name\":\"机号\",\"content\":\"12\"},"
                + "{\"name\":\"仿真指令\",\"content\":1},{\"name\":\"DPI\",\"content\":2},{\"name\":\"打印类型\",\"content\":1},"
                + "{\"name\":\"打印宽度\",\"content\":\"80\"},{\"name\":\"打印长度\",\"content\":\"60\"},{\"name\":\"备注\",\"content\":\"A\"}]}");
        ConfigActivity config = WifiTestSupport.findDevice();
        readAgainWhileScrolling(config, WifiCustomUserActivity.class);
        WifiTestSupport.developerMode(config);
        readAgainWhileScrolling(config, WifiCustomDeveloperActivity.class);
    }

    /** Opens screen (one row read), adds rows past the list's height, reads again and scrolls the list once that read has parsed. */
    private void readAgainWhileScrolling(ConfigActivity config, Class<? extends Activity> screen) {
        // Reads before opening, so perRead is the number of 65 requests one full read takes.
        int before = reads();
        ShadowToast.reset();
        Activity s = open(config, screen);
        ListView rows = (ListView) s.findViewById(R.id.lv_config);
        WifiTestSupport.waitForToast("读取成功");
        int perRead = reads() - before;
        // 30 added rows plus the 1 read give 31, more than fit the list's height.
        for (int i = 0; i < 30; i++) {
            s.findViewById(R.id.btn_add_config).performClick();
        }
        WifiTestSupport.waitUntil("31 rows", () -> rows.getCount() == 31);
        ShadowToast.reset();
        s.findViewById(R.id.ll_read).performClick();
        // Polls only the request count, with an empty step, so the main looper stays still and the
        // read cannot yet reach the list.
        WifiTestSupport.waitUntil("second read", () -> reads() == before + 2 * perRead, () -> { }, TIMEOUT_MS);  // main looper not run
        sleep(1000);  // showData waits 500 ms before it parses
        rows.scrollListBy(500);  // the user scrolls before the list refresh is due
        WifiTestSupport.waitForToast("读取成功");
        // After the read the list holds the one stored row again, in place of the 31.
        awaitRows(rows, 1);
        assertEquals("备注", name(rows, 0));
    }

    /** The 65 (read) requests the stand-in has had. */
    private int reads() {
        return Collections.frequency(standIn.commands(), "65");
    }

    /** Taps goToCustom and builds the screen it starts, which must be of class screen. */
    private static <T extends Activity> T open(ConfigActivity config, Class<T> screen) {
        return WifiTestSupport.openScreen(config, "goToCustom", screen);
    }

    /** Taps the name of row i, types name into the popup and confirms it. */
    private static void rename(Activity screen, final ListView rows, final int i, final String name) {
        // The name popup is its own window, so it is found among the window manager's views by its
        // et_config_name field; the last match is kept.
        rows.getChildAt(i).findViewById(R.id.tv_config_name).performClick();
        View popup = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (v.findViewById(R.id.et_config_name) != null) {
                popup = v;
            }
        }
        ((EditText) popup.findViewById(R.id.et_config_name)).setText(name);
        popup.findViewById(R.id.btn_yes).performClick();
        // The new name reaches the row asynchronously, so the test polls for it.
        WifiTestSupport.waitUntil("row " + i + " named " + name, () -> name.equals(name(rows, i)));
    }

    /** Taps the MySpinner and picks item index from the list dialog it opens. */
    private static void pick(Activity screen, int spinner, int index, String label) {
        screen.findViewById(spinner).performClick();
        // MySpinner lists its choices in an AlertDialog; clicking an item sets the spinner's text,
        // which is checked against label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        assertEquals(label, text(screen, spinner));
    }

    private static void awaitRows(final ListView rows, final int n) {
        // Counts laid-out children, which holds only for visible rows; the h800dp qualifier keeps
        // the tests' rows on screen.
        WifiTestSupport.waitUntil(n + " rows", () -> rows.getChildCount() == n);
    }

    private static String name(ListView rows, int i) {
        // Rows are indexed by laid-out child, which matches the data position only while the list
        // is not scrolled.
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_config_name)).getText().toString();
    }

    private static EditText content(ListView rows, int i) {
        return (EditText) rows.getChildAt(i).findViewById(R.id.et_config_content);
    }
}
