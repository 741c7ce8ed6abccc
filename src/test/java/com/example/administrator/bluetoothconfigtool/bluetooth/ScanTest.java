/*
 * Exercises MainActivity's device scan with a shadowed BluetoothAdapter. Broadcasts of discovery
 * start, device found and discovery end drive the label and the list. The two scan buttons either
 * stop discovery, or clear the list and ask for Bluetooth to be enabled. answerEnablePrompt takes
 * the ACTION_REQUEST_ENABLE intent the screen started for a result, feeds back the user's answer
 * and runs the looper, so the screen's response lands before the next assertion.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: MainActivity scans for devices, lists each once, stops and restarts the scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanListsFoundDevicesAndButtonsStopAndRestartIt() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        MainActivity main = bt.openMain();
        // openMain alone starts discovery when the adapter is on.
        assertTrue(bt.adapter.isDiscovering());
        TextView tvScan = main.findViewById(R.id.tv_scan);
        ListView list = main.findViewById(R.id.lv_scan);

        // The label follows the started and finished broadcasts, not the adapter's state.
        bt.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals("扫描中...", tvScan.getText().toString());
        BluetoothDevice unnamed = bt.adapter.getRemoteDevice("66:55:44:33:22:11");
        bt.found(bt.device, -84);
        bt.found(unnamed, -59);
        // bt.device is found twice, yet the list must hold it only once.
        bt.found(bt.device, -84);
        bt.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("扫描结束", tvScan.getText().toString());
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // The distance column is derived from RSSI: -84 shows 10.00 and -59 shows 1.00. A device
        // with no name shows its address as its name.
        assertRow(list.getChildAt(0), BluetoothTestSupport.NAME, BluetoothTestSupport.ADDRESS, "10.00");
        assertRow(list.getChildAt(1), "66:55:44:33:22:11", "66:55:44:33:22:11", "1.00");

        // btn_scan_on stops discovery, while btn_scan_off clears the list and asks, through the
        // enable prompt, to start again.
        main.findViewById(R.id.btn_scan_on).performClick();
        assertFalse(bt.adapter.isDiscovering());

        main.findViewById(R.id.btn_scan_off).performClick();
        shadowOf(list).populateItems();
        assertEquals(0, list.getChildCount());
        answerEnablePrompt(main, Activity.RESULT_OK);
        assertTrue(bt.adapter.isDiscovering());

        main.findViewById(R.id.btn_scan_off).performClick();
        // Declining the prompt gives a toast, and no scan starts.
        answerEnablePrompt(main, Activity.RESULT_CANCELED);
        assertEquals("需开启蓝牙才能进行配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffAtStartAsksToEnableIt() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        // The adapter is off before MainActivity is built, so the screen toasts and asks to enable
        // it.
        shadowOf(bt.adapter).setEnabled(false);
        MainActivity main = bt.openMain();
        assertEquals("操作失败，请打开蓝牙后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(bt.adapter.isDiscovering());

        shadowOf(bt.adapter).setEnabled(true);
        // The adapter is turned on before the answer, as the system prompt would do; RESULT_OK
        // then restarts discovery.
        answerEnablePrompt(main, Activity.RESULT_OK);
        assertTrue(bt.adapter.isDiscovering());
    }

    /** The system's enable-Bluetooth prompt was started for a result; the user answers it. */
    private static void answerEnablePrompt(MainActivity main, int result) {
        // This fails if the screen started something else for a result first.
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        shadowOf(main).receiveResult(prompt.intent, result, null);
        // Runs the main looper, so work posted by the result handling completes before the caller
        // asserts.
        BluetoothTestSupport.idle();
    }

    private static void assertRow(View row, String name, String address, String distance) {
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_ble_name)).getText().toString());
        assertEquals(address, ((TextView) row.findViewById(R.id.tv_ble_address)).getText().toString());
        assertEquals(distance, ((TextView) row.findViewById(R.id.tv_ble_rssi)).getText().toString());
    }
}
