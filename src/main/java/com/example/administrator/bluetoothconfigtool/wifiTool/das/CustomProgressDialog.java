/*
 * Builds the modal loading dialog (its message) shown while the app waits for the
 * device. The caller shows and dismisses it.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool.das;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;

public class CustomProgressDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.tv_loading_msg)).setText(msg);
        return dialog;
    }
}
