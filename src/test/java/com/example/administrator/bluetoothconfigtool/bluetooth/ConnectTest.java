/*
 * Drives the main screen through discovery and a row tap, then checks pairing, connecting and the
 * opening of HomeActivity. Each test builds its own BluetoothTestSupport and sets the shadow
 * device's bond state or the shadow socket's connect failure before the tap. It then checks the
 * latest toast, the next started activity and bt.standIn.commands(). bondStateChanged delivers the
 * pairing outcome at a point the test chooses, so a test can first confirm that nothing has
 * started and then send the broadcast.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.example.administrator.bluetoothconfigtool.bluetooth.Service.ClassicsBlueToothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: a tapped row is paired when needed, then connected, and HomeActivity opens on the link. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void tapPairsUnbondedDeviceThenConnectsAndOpensHome() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        shadowOf(bt.device).setBondState(BluetoothDevice.BOND_NONE);
        // With createBond reported as succeeding, the asserts below show that the tap alone bonds
        // the device but starts no activity and sends no command: the connect waits for the
        // bond-state broadcast.
        shadowOf(bt.device).setCreatedBond(true);
        bt.openMain();
        bt.discover();
        bt.tapRow(0);
        assertEquals(BluetoothDevice.BOND_BONDED, bt.device.getBondState());
        assertNull(shadowOf(bt.main).getNextStartedActivity());
        assertTrue(bt.standIn.commands().isEmpty());

        // The broadcast moves the device from BONDING to BONDED, and only after it does the app
        // connect and start Home with the device's name and MAC as extras.
        bondStateChanged(bt, BluetoothDevice.BOND_BONDED);
        HomeActivity home = bt.buildStartedHome();
        assertEquals(BluetoothTestSupport.NAME, home.getIntent().getStringExtra("deviceName"));
        assertEquals(BluetoothTestSupport.ADDRESS, home.getIntent().getStringExtra("deviceMAC"));
        // 1017 is the first command Home sends on the new link; it is awaited rather than asserted
        // at once because it does not arrive synchronously with the activity start.
        BluetoothTestSupport.waitUntil("the first 1017 read on the link", () -> bt.standIn.commands().contains("1017"));
    }

    @Test
    public void failedPairingAndFailedConnectToastAndStayOnTheList() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        shadowOf(bt.device).setBondState(BluetoothDevice.BOND_NONE);
        bt.openMain();
        bt.discover();
        bt.tapRow(0);
        // BOND_NONE after BONDING counts as a failed pairing: a toast appears and the user stays
        // on the list.
        bondStateChanged(bt, BluetoothDevice.BOND_NONE);
        assertEquals("蓝牙配对失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bt.main).getNextStartedActivity());

        // Paired now, but the device refuses the RFCOMM connection (the shadow throws it from a closed socket).
        shadowOf(bt.device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt.socket).setConnectException(new IOException("refused"));
        bt.socket.close();
        // The device is now bonded, so the second tap skips pairing and goes straight to the
        // connect that fails; the toast is awaited because it comes after the connect attempt.
        bt.tapRow(0);
        BluetoothTestSupport.waitForToast("连接失败");
        assertNull(shadowOf(bt.main).getNextStartedActivity());
        // No command reaches bt.standIn, because the link never opened.
        assertTrue(bt.standIn.commands().isEmpty());
    }

    @Test
    public void twoQuickWritesBothReachTheDevice() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        bt.openMain();
        bt.discover();
        bt.tapRow(0);
        BluetoothTestSupport.waitForStarted(bt.main);
        // The binder is held in a private field of the main activity, so reflection is the only
        // way to reach sendData and readData directly.
        ClassicsBlueToothService.ClassicsBlueToothBind link = ReflectionHelpers.getField(bt.main, "classicsBlueToothBind");
        byte[] status = {0x40, 0x41, 0x2F, 0x3F, 3, 0x15, 0x15, 3, 5, 0, 0, 0, 5, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x10, 0x09, 1, 0x30, 0x30};
        // info is a copy of status that differs only at indexes 21, 23 and 24, so each write can
        // be told apart in the commands list.
        byte[] info = status.clone();
        info[21] = 0x0C;
        info[23] = info[24] = 0;
        // The device is slow to answer the status request, so both later writes wait behind the link's read.
        bt.standIn.hold(true);
        link.sendData(status, "");
        link.readData();
        // The status write must be recorded before the next two are queued; otherwise the expected
        // order below would depend on timing.
        BluetoothTestSupport.waitUntilDue("the status request", () -> bt.standIn.commands().size() == 1);
        link.sendData(info, "");
        link.sendData(status, "");
        // Releasing the hold lets the read finish. Both waiting writes must then arrive in send
        // order: status, info, status.
        bt.standIn.hold(false);
        BluetoothTestSupport.waitUntilDue("both writes", () -> bt.standIn.commands().size() == 3);
        assertEquals(Arrays.asList("1009", "100C", "1009"), bt.standIn.commands());
    }

    /**
     * Sends the bond-state broadcast for bt.device with BONDING as the previous state and the
     * given state as the new one.
     */
    private static void bondStateChanged(BluetoothTestSupport bt, int state) {
        bt.broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, bt.device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }
}
