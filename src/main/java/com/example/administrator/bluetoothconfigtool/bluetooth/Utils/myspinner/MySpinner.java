/*
 * A drop-down used in the config forms: it shows the chosen item, a tap opens the list of items
 * (unless the view is disabled), and picking one shows it and tells the listener its position.
 * setData shows an item and, once a listener is set, tells it that position as a pick does; an
 * index outside the list shows nothing and tells nobody.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils.myspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MySpinner extends TextView implements View.OnClickListener {
    private List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public MySpinner(Context context) {
        this(context, null);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    public void setData(List<String> items, int index) {
        this.items = items;
        setText(index >= 0 && index < items.size() ? items.get(index) : "");
        if (listener != null && index >= 0 && index < items.size()) {
            listener.onItemSelected(index);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(items.get(which));
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                })
                .show();
    }
}
