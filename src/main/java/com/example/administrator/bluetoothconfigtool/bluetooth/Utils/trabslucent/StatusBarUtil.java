/*
 * Status bar helper for the full-screen screens.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtil {

    /**
     * 设置根布局是否为系统窗口（状态栏）留出空间
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // The content frame holds the layout passed to setContentView, and its first child is that
        // layout's root; before any layout is set, the child is null and nothing changes.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }
}
