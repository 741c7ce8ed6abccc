/*
 * The phone's Wi-Fi through WifiManager, for SmartPrint: open and close Wi-Fi, scan, read the
 * joined network, and add, join, remove or leave a saved network by SSID. Nothing is sent to the
 * caller's handler.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils.print;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every method reads or changes the system's Wi-Fi state through the one WifiManager; nothing is
 * cached here, so each call reflects the state at that moment.
 */
public class WifiAdmin {
    private WifiManager mWifiManager;

    public WifiAdmin(Activity activity, Handler handler) {
        // Taken from the application context, so the manager does not hold on to the activity; the
        // handler argument is not kept.
        mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public int readMessageLength() {
        // Returns the length of the state word, for example 7 for "ENABLED" and 9 for "DISABLING".
        return ReadStat().length();
    }

    /**
     * Wi-Fi 的开关状态
     */
    public String ReadStat() {
        switch (mWifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                return "DISABLING";
            case WifiManager.WIFI_STATE_DISABLED:
                return "DISABLED";
            case WifiManager.WIFI_STATE_ENABLING:
                return "ENABLING";
            case WifiManager.WIFI_STATE_ENABLED:
                return "ENABLED";
            default:
                return "UNKNOWN";
        }
    }

    public void WFOpen() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 扫描到的WiFi名称，信号强的在前，以"#;#"分隔；没有时为""
     */
    public String getScanResult() {
        // startScan only requests a scan; getScanResults returns the latest results the system
        // holds, which may come from an earlier scan.
        mWifiManager.startScan();
        List<ScanResult> results = new ArrayList<ScanResult>(mWifiManager.getScanResults());
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                // Levels are negative dBm values, so this puts the stronger one first: for -40 and
                // -70, b - a = -70 - (-40) = -30, so -40 sorts first.
                return b.level - a.level;
            }
        });
        List<String> ssids = new ArrayList<String>();
        for (ScanResult result : results) {
            // Skips hidden networks with an empty SSID. Because the list is already sorted, an
            // SSID seen on several access points keeps only its strongest entry; for example, "A",
            // "B", "A" gives "A#;#B".
            if (!TextUtils.isEmpty(result.SSID) && !ssids.contains(result.SSID)) {
                ssids.add(result.SSID);
            }
        }
        return TextUtils.join("#;#", ssids);
    }

    public void WIFILink(String ssid) {
        WifiConfiguration config = IsExsits(ssid);
        if (config != null) {
            mWifiManager.enableNetwork(config.networkId, true);
        }
    }

    public WifiConfiguration IsExsits(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configurations hold the SSID in double quotes, so the plain name is quoted
                // before comparing; the first match wins.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public void removeWfCfg(String ssid) {
        WifiConfiguration config = IsExsits(ssid);
        if (config != null) {
            mWifiManager.removeNetwork(config.networkId);
            // Writes the removal to the saved networks so that it persists.
            mWifiManager.saveConfiguration();
        }
    }

    /**
     * true: 手机已连接WiFi
     */
    public boolean isSysCfg() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // A network id of -1 means the phone is not joined to any network.
        return info != null && info.getNetworkId() != -1;
    }

    public boolean WIFIState() {
        return mWifiManager.isWifiEnabled();
    }

    public void WIFIClose() {
        mWifiManager.setWifiEnabled(false);
    }

    public void WFClose() {
        mWifiManager.disconnect();
    }

    /**
     * @param type 1 无密码，2 WEP，3 WPA/WPA2
     */
    public boolean chooseWifi(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // A type outside 1 to 3 sets no key management at all, and the network is still added.
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            // Quoting the key makes the system read it as ASCII text instead of hex.
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == 3) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and then enableNetwork is not called; passing true
        // disables the other networks so the phone joins this one.
        return networkId != -1 && mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * 当前连接的WiFi名称，带引号（与WifiInfo.getSSID相同）；没有时为""
     */
    public String getWSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID();
    }

    public void disconnectWifi(String ssid) {
        WifiConfiguration config = IsExsits(ssid);
        if (config != null) {
            mWifiManager.disableNetwork(config.networkId);
        }
        // Disconnects even when no saved configuration matches ssid; disabling a match first keeps
        // the phone from joining it again at once.
        mWifiManager.disconnect();
    }

    public boolean isOpened() {
        return mWifiManager.isWifiEnabled();
    }
}
