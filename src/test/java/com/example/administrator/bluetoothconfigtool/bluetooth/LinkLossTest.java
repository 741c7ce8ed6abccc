package com.example.administrator.bluetoothconfigtool.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J12: when the device drops the link, every registered device screen closes with a toast. */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {

    @Test
    public void linkLossFinishesEveryDeviceScreen() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = openHome(bt);
        home.findViewById(R.id.btn_wifi_config).performClick();
        Intent toConfig = shadowOf(home).getNextStartedActivityForResult().intent;
        bt.homeController.pause().stop();
        ConfigUserActivity config = Robolectric.buildActivity(ConfigUserActivity.class, toConfig).setup().get();
        BluetoothTestSupport.setTop(config);
        EditText ssid = config.findViewById(R.id.et_ssid);
        BluetoothTestSupport.waitUntil("the config form", () -> ssid.getText().length() > 0);

        bt.broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bt.device));
        BluetoothTestSupport.waitUntil("both screens to close", () -> home.isFinishing() && config.isFinishing());
        assertEquals("蓝牙连接中断。请重新连接。", ShadowToast.getTextOfLatestToast());
        assertFalse(bt.main.isFinishing());
    }

    @Test
    public void leavingHomeClosesTheLinkWithoutTheLossToast() throws Exception {
        BluetoothTestSupport bt = new BluetoothTestSupport(3);
        HomeActivity home = openHome(bt);
        home.findViewById(R.id.ll_back).performClick();
        assertEquals(true, home.isFinishing());
        BluetoothTestSupport.setTop(bt.main);
        bt.homeController.pause().stop().destroy();
        BluetoothTestSupport.idle();
        assertFalse(bt.socket.isConnected());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(bt.main.isFinishing());
    }

    private static HomeActivity openHome(BluetoothTestSupport bt) {
        bt.openMain();
        bt.discover();
        HomeActivity home = bt.tapRowAndOpenHome();
        TextView name = home.findViewById(R.id.tv_device_name);
        BluetoothTestSupport.waitUntil("the device info", () -> name.getText().length() > 0);
        return home;
    }
}
