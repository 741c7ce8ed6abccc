package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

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
        shadowOf(bt.device).setCreatedBond(true);
        bt.openMain();
        bt.discover();
        bt.tapRow(0);
        assertEquals(BluetoothDevice.BOND_BONDED, bt.device.getBondState());
        assertNull(shadowOf(bt.main).getNextStartedActivity());
        assertTrue(bt.standIn.commands().isEmpty());

        bondStateChanged(bt, BluetoothDevice.BOND_BONDED);
        HomeActivity home = bt.buildStartedHome();
        assertEquals(BluetoothTestSupport.NAME, home.getIntent().getStringExtra("deviceName"));
        assertEquals(BluetoothTestSupport.ADDRESS, home.getIntent().getStringExtra("deviceMAC"));
        BluetoothTestSupport.waitUntil("the first 1017 read on the link", () -> bt.standIn.commands().contains("1017"));
    }

    @Test
    public void failedPairingAndFailedConnectToastAndStayOnTheList() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        shadowOf(bt.device).setBondState(BluetoothDevice.BOND_NONE);
        bt.openMain();
        bt.discover();
        bt.tapRow(0);
        bondStateChanged(bt, BluetoothDevice.BOND_NONE);
        assertEquals("蓝牙配对失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bt.main).getNextStartedActivity());

        // Paired now, but the device refuses the RFCOMM connection (the shadow throws it from a closed socket).
        shadowOf(bt.device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt.socket).setConnectException(new IOException("refused"));
        bt.socket.close();
        bt.tapRow(0);
        BluetoothTestSupport.waitForToast("连接失败");
        assertNull(shadowOf(bt.main).getNextStartedActivity());
        assertTrue(bt.standIn.commands().isEmpty());
    }

    private static void bondStateChanged(BluetoothTestSupport bt, int state) {
        bt.broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, bt.device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }
}
