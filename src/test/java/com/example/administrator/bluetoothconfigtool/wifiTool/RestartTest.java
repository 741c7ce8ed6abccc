package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.view.View;

import com.example.administrator.bluetoothconfigtool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devicestandin.DeviceStandIn;
import devicestandin.DeviceStandIn.WifiLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: goToRestart asks first, then sends the restart frame; the device restarts and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    private DeviceStandIn standIn;

    @After
    public void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    public void restartAsksThenDeviceRestarts() throws Exception {
        standIn = WifiTestSupport.startStandIn(WifiLayout.CON, true);
        ConfigActivity config = WifiTestSupport.findDevice();
        WifiTestSupport.tap(config, "goToRestart");
        View popup = WifiTestSupport.waitForPopup(config, "即将重启WIFI");
        WifiTestSupport.withText(popup, "立即重启").performClick();

        WifiTestSupport.waitForToast("已发送命令，大约15秒完成重启过程");
        assertEquals(1, standIn.restarts());
        assertTrue(config.isFinishing());
    }

    @Test
    public void restartIsBlockedByJoinPanelCancellableAndWarnsWhenUnanswered() throws Exception {
        // a device without a network: ConfigActivity opens on its quick-join panel, which blocks restart
        standIn = WifiTestSupport.startStandIn(WifiLayout.CON, true);
        standIn.setWifiSsid("");
        ConfigActivity config = WifiTestSupport.findDevice();
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_wifiLogin).getVisibility());
        WifiTestSupport.tap(config, "goToRestart");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        WifiTestSupport.tap(config, "onGuanbi");
        WifiTestSupport.tap(config, "goToRestart");
        View popup = WifiTestSupport.waitForPopup(config, "即将重启WIFI");
        WifiTestSupport.withText(popup, "取消").performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(0, standIn.restarts());

        // the device stops answering
        standIn.stop();
        standIn = null;
        WifiTestSupport.tap(config, "goToRestart");
        popup = WifiTestSupport.waitForPopup(config, "即将重启WIFI");
        WifiTestSupport.withText(popup, "立即重启").performClick();
        WifiTestSupport.waitForToast("重启失败，wifi响应失败...");
        assertFalse(config.isFinishing());
    }
}
