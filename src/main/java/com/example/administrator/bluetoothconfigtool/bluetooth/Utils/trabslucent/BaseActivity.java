/*
 * Common base of the app's screens: an AppCompat activity, so AppCompat dialogs can be shown.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
