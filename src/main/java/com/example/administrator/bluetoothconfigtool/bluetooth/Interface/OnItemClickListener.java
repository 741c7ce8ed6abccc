/*
 * Receives the tapped view and the adapter position of its row.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Interface;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
