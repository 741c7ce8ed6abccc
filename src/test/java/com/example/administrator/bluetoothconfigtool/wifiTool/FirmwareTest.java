package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.SearchFileData;

import org.junit.Before;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: updatawfVersion → MotActivity → a firmware file goes to the device over TCP, then the restart prompt. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends WifiTestSupport {
    /**
     * Root of the mounted storage, set anew before each test from storageFolder.
     */
    private File storage;
    /** The phone's storage: a new folder for each test, so that no test sees another's files. */
    @Rule
    public final TemporaryFolder storageFolder = new TemporaryFolder();
    /** 600 bytes: two full 61 chunks of 255 and one of 90. */
    private final byte[] firmware = new byte[600];

    /** The phone's storage holds a firmware file and a text file. */
    @Before
    public void storage() throws IOException {
        storage = mountStorage(storageFolder.getRoot());
        // Fills the image with i*7+3 cut to a byte (i=0 gives 3, i=37 gives 262, kept as 6), so a
        // chunk sent out of place or shifted changes the bytes compared with firmwareData.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7 + 3);
        }
        write(new File(storage, "fw/wifi_v2.bin"), firmware);
        // readme.txt shares the fw folder but must not be offered, since pickFile waits for a list
        // of exactly one row.
        write(new File(storage, "fw/readme.txt"), "notes".getBytes());
    }

    @Test
    public void pickedFileIsUpgradedThenRestartIsOffered() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // The block as read by the search, kept to compare with the block written back at the end
        // of the upgrade.
        byte[] block = standIn.wifiBlock();
        pickFile(config, "wifi_v2.bin");
        // Taken right after the pick, while the upgrade popup is still the latest one, so its
        // progress can be read once the restart popup shows.
        ProgressBar bar = (ProgressBar) latestPopup().getContentView().findViewById(R.id.update_progress_test);

        View popup = WifiTestSupport.waitForPopup(config, "即将重启WIFI");
        assertEquals(100, bar.getProgress());
        assertArrayEquals(firmware, standIn.firmwareData());
        // After the search's 0C, 0E and 17 come a second 17, then 04, 15, 16, then 60, three 61
        // for the 255, 255 and 90 byte chunks, 62, another 16 and the block write 18.
        assertEquals(Arrays.asList("0C", "0E", "17", "17", "04", "15", "16", "60", "61", "61", "61", "62", "16", "18"),
                standIn.commands());
        // The block was written once, and bytes from offset 24 on must equal those read before the
        // upgrade; the first 24 bytes are left unchecked.
        assertEquals(1, standIn.blockWrites());
        assertArrayEquals(Arrays.copyOfRange(block, 24, block.length),
                Arrays.copyOfRange(standIn.wifiBlock(), 24, block.length));

        restartFromPopup(popup);
    }

    @Test
    public void tcpRepliesArrivingInPartsAreReadWhole() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // Split replies start only after the search, so only the upgrade's replies arrive in
        // parts.
        standIn.splitTcpReplies();
        pickFile(config, "wifi_v2.bin");
        WifiTestSupport.waitForPopup(config, "即将重启WIFI");
        assertArrayEquals(firmware, standIn.firmwareData());
        assertEquals(1, standIn.blockWrites());
    }

    @Test
    public void cancelStopsTheUpgrade() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // Holding the stand-in's monitor (its request handler is synchronized) keeps the device busy
        // with the first request, so the tap on qx lands before the upgrade gets any further.
        synchronized (standIn) {
            pickFile(config, "wifi_v2.bin");
            latestPopup().getContentView().findViewById(R.id.qx).performClick();
        }
        WifiTestSupport.waitForToast("取消固件更新...");
        WifiTestSupport.waitUntil("exit after cancel", new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The cancel toast can show before the last command is logged, so the test polls
                // until all six have arrived.
                return standIn.commands().size() == 6;
            }
        });
        // After the second 17, a 63 and a 16 replace the 04, 15, 16, 60 of a full run; no 61 went
        // out, so firmwareData stays empty.
        assertEquals(Arrays.asList("0C", "0E", "17", "17", "63", "16"), standIn.commands());
        assertEquals(0, standIn.firmwareData().length);
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void deviceErrorsEndTheUpgradeWithAWarning() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // the firmware goes over, but the device refuses its block back: warn, still offer the restart
        standIn.failCommand("18", 4);
        pickFile(config, "wifi_v2.bin");
        View popup = WifiTestSupport.waitForPopup(config, "即将重启WIFI");
        // The firmware still arrived whole; the refused 18 shows only in this toast, and the
        // restart popup appears anyway.
        assertEquals("更新完成，请重启后重新配置config。", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(firmware, standIn.firmwareData());
        // Closing the restart popup with its 取消 button leaves ConfigActivity ready for the second
        // pick.
        WifiTestSupport.withText(popup, "取消").performClick();

        // a data chunk is refused: error code shown, upgrade ends, no restart offered
        standIn.failCommand("61", 4);
        pickFile(config, "wifi_v2.bin");
        WifiTestSupport.waitForToast("固件更新失败，请检查网络连接状态后重新更新...");
        // The toast joins the refused command and its status with a dash, so 61 refused with 4
        // reads 61-4.
        assertTrue(ShadowToast.showedToast("更新失败,错误码:61-4"));
        assertFalse(latestPopup().isShowing());
        // No restart reached the device after the failed chunk.
        assertEquals(0, standIn.restarts());
    }

    @Test
    public void storageIsNeededThenSearchedAndBrowsedForFirmware() throws Exception {
        // Extra files: top.ota at the root, a .jpg that neither list shows, and a .bin inside a
        // dot-folder that neither the search nor browsing lists.
        write(new File(storage, "top.ota"), firmware);
        write(new File(storage, "photo.jpg"), firmware);
        write(new File(storage, ".cache/old.bin"), firmware);
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        // With storage reported as removed, updatawfVersion shows a toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        WifiTestSupport.tap(config, "updatawfVersion");
        assertEquals("No sdcard or no permissions", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(config).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiTestSupport.tap(config, "updatawfVersion");
        Intent open = shadowOf(config).getNextStartedActivity();
        MotActivity mot = Robolectric.buildActivity(MotActivity.class, open).setup().get();
        final ListView list = (ListView) mot.findViewById(R.id.list);
        // The automatic search finds files below the root too (wifi_v2.bin sits in fw) but not
        // readme.txt, photo.jpg or .cache/old.bin.
        waitForRows(list, "top.ota", "wifi_v2.bin");

        // onMode switches to browsing the root, which lists the fw folder and top.ota but not
        // .cache or photo.jpg.
        WifiTestSupport.tap(mot, "onMode");
        waitForRows(list, "fw", "top.ota");
        // Clicking the folder's row opens it; its position is looked up by name because row order
        // is never checked.
        list.performItemClick(null, rows(list).indexOf("fw"), 0);
        sleep(100);   // the listing thread runs; until updateUI the adapter holds the rows the list was told of
        // While the listing thread runs, the ListView's count must still match its adapter's, so
        // the adapter isn't changed behind the list before updateUI.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitForRows(list, "wifi_v2.bin");
        // onReturn inside a folder goes back up to the root listing.
        WifiTestSupport.tap(mot, "onReturn");
        waitForRows(list, "fw", "top.ota");
        WifiTestSupport.tap(mot, "onMode");   // the automatic search again
        sleep(100);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitForRows(list, "top.ota", "wifi_v2.bin");
        // onReturn at the top finishes MotActivity with result code 10 and the path nothing, the
        // result for no file chosen.
        WifiTestSupport.tap(mot, "onReturn");
        ShadowActivity shadow = shadowOf(mot);
        assertTrue(mot.isFinishing());
        assertEquals(10, shadow.getResultCode());
        assertEquals("nothing", shadow.getResultIntent().getStringExtra("path"));
    }

    /**
     * updatawfVersion, then in MotActivity (its automatic search) the row named name; MotActivity's
     * result goes back to ConfigActivity, which starts the upgrade.
     */
    private static void pickFile(ConfigActivity config, String name) {
        WifiTestSupport.tap(config, "updatawfVersion");
        // updatawfVersion must start MotActivity for a result; the same request intent builds
        // MotActivity and later carries its result back.
        ShadowActivity.IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(MotActivity.class.getName(), request.intent.getComponent().getClassName());
        MotActivity mot = Robolectric.buildActivity(MotActivity.class, request.intent).setup().get();
        ListView list = (ListView) mot.findViewById(R.id.list);
        // Waiting for exactly one row makes position 0 the named file.
        waitForRows(list, name);
        list.performItemClick(null, 0, 0);
        assertTrue(mot.isFinishing());
        Intent result = shadowOf(mot).getResultIntent();
        // Hands MotActivity's code and intent to ConfigActivity as onActivityResult would, which
        // starts the upgrade.
        shadowOf(config).receiveResult(request.intent, shadowOf(mot).getResultCode(), result);
    }

    /** Waits until list shows exactly these rows, in any order. */
    private static void waitForRows(final ListView list, final String... names) {
        WifiTestSupport.waitUntil("rows " + Arrays.toString(names), new BooleanSupplier() {
            public boolean getAsBoolean() {
                List<String> rows = rows(list);
                // Comparing the size and then containsAll ignores order but fails on any extra
                // row.
                return rows.size() == names.length && rows.containsAll(Arrays.asList(names));
            }
        });
    }

    /** The names in list's adapter. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the adapter, not the ListView's child views, so rows count even before they
            // are laid out.
            names.add(((SearchFileData) list.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }
}
