/*
 * Shows one reusable spinner progress dialog that the user cannot cancel, and closes it on its own
 * after a 60-second timeout. showProgressDialog builds the dialog once, updates its message and
 * restarts the timer on the shared Handler. When the timer fires, its Runnable calls
 * dismissProgressDialog and shows a toast only if the dialog was still open.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class Dialog {
    Context context;
    private ProgressDialog progressDialog;
    Handler mhandler =new Handler();


    public void showProgressDialog(Context mContext, String text) {
        context = mContext;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Removing the pending Runnable first means each call restarts the full 60000 ms countdown
        // instead of adding a second timer.
        mhandler.removeCallbacks(run);
        mhandler.postDelayed(run,60000);
    }

    // 超时后关闭进度框并提示
    private Runnable run = new Runnable() {
        @Override

        public void run() {
            if (dismissProgressDialog()){
                Toast.makeText(context, "操作超时", Toast.LENGTH_SHORT).show();
            }
        }
    };
    public Boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }else {
            return false;
        }
    }

}
