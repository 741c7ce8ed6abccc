/*
 * Covers firmware update across FileDirectoryActivity and Home. Files are written under a
 * temporary folder mounted as external storage. The picker's automatic search lists the .bin and
 * .ota files that are not inside hidden folders. The picked file's result goes back to Home, which
 * sends the file while bt.standIn collects the bytes it receives. pickFirmware and the private
 * rows and tap helpers read the picker's list through Robolectric's ListView shadow, which must
 * populate its items before any children exist.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.example.administrator.bluetoothconfigtool.TestSupport.mountStorage;
import static com.example.administrator.bluetoothconfigtool.TestSupport.write;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.latestPopup;
import static com.example.administrator.bluetoothconfigtool.bluetooth.BluetoothTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: Home's firmware update. FileDirectoryActivity finds the .bin/.ota files put on the phone's
 * storage, the picked file goes back to Home, which sends it through the 1016/1060/1061/1062/1016
 * chain with its progress bar and then offers the restart.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /** The phone's storage: a new folder for each test, so that no test sees another's files. */
    @Rule
    public final TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void pickedFirmwareFileIsSentAndDeviceAsksForRestart() throws Exception {
        File root = mountStorage(storage.getRoot());
        // A varying pattern (i × 7 + 3) makes any dropped, repeated or misplaced byte show up in
        // the array comparison.
        byte[] firmware = new byte[600];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7 + 3);
        }
        write(new File(root, "firmware/app.bin"), firmware);
        // A .txt file and a .bin inside a hidden folder sit beside the real file.
        write(new File(root, "notes.txt"), new byte[3]);
        write(new File(root, ".cache/old.bin"), new byte[3]);
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.openHome();
        // openHome has already sent its own commands, so the update's commands are counted from
        // here.
        int sent = bt.standIn.commands().size();

        pickFirmware(bt, "app.bin");
        // Right after the pick, the latest popup is the progress popup. It is kept to tell it
        // apart from the restart popup that replaces it.
        PopupWindow progress = latestPopup();
        ProgressBar bar = progress.getContentView().findViewById(R.id.update_progress_test);
        assertTrue(progress.isShowing());
        BluetoothTestSupport.waitUntil("固件更新完成 and the restart popup", () -> "固件更新完成".equals(ShadowToast.getTextOfLatestToast())
                && latestPopup() != progress && latestPopup().isShowing());

        // The 600 bytes go out as three 1061 sends, preceded by 1016 twice and 1060, and followed
        // by 1062 and a final 1016.
        assertEquals(Arrays.asList("1016", "1016", "1060", "1061", "1061", "1061", "1062", "1016"),
                bt.standIn.commands().subList(sent, bt.standIn.commands().size()));
        assertArrayEquals(firmware, bt.standIn.firmwareData());
        assertEquals(100, bar.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("即将重启WIFI", text(latestPopup().getContentView(), R.id.tv_text1));

        // 取消, then a second, longer file in the same Home visit goes out whole from its start.
        latestPopup().getContentView().findViewById(R.id.tvFinish).performClick();
        byte[] second = new byte[1000];
        Arrays.fill(second, (byte) 0x5A);
        write(new File(root, "firmware/app2.bin"), second);
        // Clears toasts so that the wait below cannot be satisfied by the first update's
        // completion toast.
        ShadowToast.reset();
        pickFirmware(bt, "app2.bin");
        BluetoothTestSupport.waitUntil("the second 固件更新完成", () -> "固件更新完成".equals(ShadowToast.getTextOfLatestToast())
                && latestPopup() != progress && latestPopup().isShowing());
        // The second file arrives whole, so nothing from the first transfer's progress carries
        // over.
        assertArrayEquals(second, bt.standIn.firmwareData());
    }

    @Test
    public void pickerSearchesStorageBrowsesFoldersAndGoesBack() throws Exception {
        File root = mountStorage(storage.getRoot());
        write(new File(root, "firmware/app.bin"), new byte[3]);
        write(new File(root, "firmware/readme.txt"), new byte[3]);
        write(new File(root, "backup/old.ota"), new byte[3]);
        write(new File(root, ".cache/hidden.bin"), new byte[3]);
        write(new File(root, "notes.txt"), new byte[3]);
        FileDirectoryActivity files = Robolectric.buildActivity(FileDirectoryActivity.class).setup().get();
        ListView list = files.findViewById(R.id.list);
        // The search skips .txt files and the hidden .cache folder; rows() sorts, because the file
        // system returns no set order.
        BluetoothTestSupport.waitUntil("the automatic search", () -> rows(list).equals(Arrays.asList("app.bin", "old.ota")));

        files.findViewById(R.id.btn_search_mode).performClick();
        // Browse mode starts at the storage root and lists only the visible folders, not notes.txt
        // or .cache.
        BluetoothTestSupport.waitUntil("the storage root", () -> rows(list).equals(Arrays.asList("backup", "firmware")));
        tap(list, "firmware");
        Thread.sleep(100);   // the listing thread runs; until updateUI the adapter holds the rows the list was told of
        // The list's count and the adapter's count agree even while the folder listing is still
        // running.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Inside firmware, readme.txt is hidden and only the .bin is listed.
        BluetoothTestSupport.waitUntil("the firmware folder", () -> rows(list).equals(Collections.singletonList("app.bin")));
        ViewGroup browse = files.findViewById(R.id.ll_browse);
        browse.getChildAt(0).performClick();   // 返回
        // Back from a subfolder goes up one level instead of closing the picker.
        BluetoothTestSupport.waitUntil("the storage root again", () -> rows(list).equals(Arrays.asList("backup", "firmware")));
        assertFalse(files.isFinishing());
        files.findViewById(R.id.btn_search_mode).performClick();   // the automatic search again
        Thread.sleep(100);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        BluetoothTestSupport.waitUntil("the second automatic search", () -> rows(list).equals(Arrays.asList("app.bin", "old.ota")));

        // Back from the automatic search closes the picker with result code 10 and the path
        // "nothing".
        browse.getChildAt(0).performClick();
        assertTrue(files.isFinishing());
        assertEquals(10, shadowOf(files).getResultCode());
        assertEquals("nothing", shadowOf(files).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void updateNeedsStorageAndStopsOnADeviceErrorCode() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        home.findViewById(R.id.btn_firmware_update).performClick();
        assertEquals("No sdcard or no permissions", ShadowToast.getTextOfLatestToast());
        // Without mounted storage, Home shows a toast and does not start the picker.
        assertNull(shadowOf(home).getNextStartedActivity());

        write(new File(mountStorage(storage.getRoot()), "app.bin"), new byte[600]);
        // The error byte 0x86 is read as a signed byte: 134 − 256 = −122, the code that appears in
        // the toast.
        bt.standIn.failCommand("1061", 0x86);
        int sent = bt.standIn.commands().size();
        pickFirmware(bt, "app.bin");
        BluetoothTestSupport.waitUntil("the error code", () -> "固件升级失败,错误码：-122".equals(ShadowToast.getTextOfLatestToast())
                && bt.standIn.commands().size() == sent + 5);
        // The chain stops at the first failed 1061 and closes with a 1016, so no firmware data is
        // kept.
        assertEquals(Arrays.asList("1016", "1016", "1060", "1061", "1016"), bt.standIn.commands().subList(sent, sent + 5));
        assertEquals(0, bt.standIn.firmwareData().length);
    }

    /**
     * Taps 固件升级, opens the file picker Home starts (Home stops beneath it), taps the file once the
     * automatic search lists it and brings Home back with the picker's result.
     */
    private static void pickFirmware(BluetoothTestSupport bt, String name) {
        bt.homeController.get().findViewById(R.id.btn_firmware_update).performClick();
        // The request is kept so that returnTo can give the picker's result back to Home under its
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(bt.homeController.get()).getNextStartedActivityForResult();
        FileDirectoryActivity files = BluetoothTestSupport.openOver(bt.homeController, request.intent, FileDirectoryActivity.class);
        ListView list = files.findViewById(R.id.list);
        // The search runs asynchronously, so the file is awaited before it is tapped.
        BluetoothTestSupport.waitUntil(name + " in the picker", () -> rows(list).contains(name));
        tap(list, name);
        BluetoothTestSupport.returnTo(bt.homeController, request, files);
    }

    /** The names the picker's list shows, sorted (the file system lists in no set order). */
    private static List<String> rows(ListView list) {
        // Builds the list's child views from the adapter; without it, getChildCount would not
        // reflect the rows.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Clicks the row showing the given name by its position; it fails the test if no row shows
     * that name.
     */
    private static void tap(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
