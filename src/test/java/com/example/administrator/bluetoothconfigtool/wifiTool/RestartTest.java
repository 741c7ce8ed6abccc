package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.view.View;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J19: goToRestart asks first, then sends the restart frame; the device restarts and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest extends WifiTestSupport {

    @Test
    public void restartAsksThenDeviceRestarts() throws Exception {
        startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        restartFromPopup(askRestart(config));
        assertTrue(config.isFinishing());
    }

    @Test
    public void restartIsBlockedByJoinPanelCancellableAndWarnsWhenUnanswered() throws Exception {
        // a device without a network: ConfigActivity opens on its quick-join panel, which blocks restart
        startStandIn(WifiLayout.CON, true);
        standIn.setWifiSsid("");
        ConfigActivity config = WifiTestSupport.findDevice();
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_wifiLogin).getVisibility());
        WifiTestSupport.tap(config, "goToRestart");
        assertNull(latestPopup());

        WifiTestSupport.tap(config, "onGuanbi");
        WifiTestSupport.withText(askRestart(config), "取消").performClick();
        assertFalse(latestPopup().isShowing());
        assertEquals(0, standIn.restarts());

        // the device stops answering
        stopStandIn();
        WifiTestSupport.withText(askRestart(config), "立即重启").performClick();
        WifiTestSupport.waitForToast("重启失败，wifi响应失败...");
        assertFalse(config.isFinishing());
    }

    /** Taps goToRestart and returns the confirm popup it shows. */
    private static View askRestart(ConfigActivity config) {
        WifiTestSupport.tap(config, "goToRestart");
        return WifiTestSupport.waitForPopup(config, "即将重启WIFI");
    }
}
