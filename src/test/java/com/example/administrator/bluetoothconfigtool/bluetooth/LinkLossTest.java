/*
 * Checks through Robolectric what happens to the app's screens when the Bluetooth link ends. The
 * first test broadcasts ACTION_ACL_DISCONNECTED for the connected device and waits for Home and
 * the config screen to finish with the loss toast, while MainActivity stays open. The second
 * closes Home through its back control and its lifecycle, then expects the socket closed, the
 * link's ClientThread ended and no toast at all. Each test builds its own BluetoothTestSupport,
 * whose openHome connects and starts that thread.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Thread.ClientThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J12: when the device drops the link, every registered device screen closes with a toast. */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {

    @Test
    public void linkLossFinishesEveryDeviceScreen() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = bt.openHome();
        ConfigUserActivity config = bt.openConfig(bt.tapWifiConfig(), ConfigUserActivity.class);

        bt.broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bt.device));
        // The screens finish off the caller's turn, so the test polls until both report
        // isFinishing instead of asserting at once.
        BluetoothTestSupport.waitUntil("both screens to close", () -> home.isFinishing() && config.isFinishing());
        assertEquals("蓝牙连接中断。请重新连接。", ShadowToast.getTextOfLatestToast());
        assertFalse(bt.main.isFinishing());
    }

    @Test
    public void leavingHomeClosesTheLinkWithoutTheLossToast() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        // Threads alive before Home opens are kept, so the ClientThread that openHome starts can
        // be told apart from any other thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HomeActivity home = bt.openHome();
        Thread link = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof ClientThread && !before.contains(t)).findFirst().get();
        home.findViewById(R.id.ll_back).performClick();
        assertEquals(true, home.isFinishing());
        // Robolectric runs no lifecycle on its own, so MainActivity is put back on top and Home is
        // driven through pause, stop and destroy here.
        BluetoothTestSupport.setTop(bt.main);
        bt.homeController.pause().stop().destroy();
        BluetoothTestSupport.idle();
        assertFalse(bt.socket.isConnected());
        BluetoothTestSupport.waitUntil("the link's thread to end", () -> !link.isAlive());
        // A deliberate close must show no toast, so it cannot be mistaken for a link loss.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(bt.main.isFinishing());
    }
}
