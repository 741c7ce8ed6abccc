/*
 * Shows each CustomConfigDao as a row with a clickable name label and an editable content field,
 * and writes each edit straight back into that list item. A tap on a name goes to the listener set
 * with setOnItemClickListener, along with the row position. That listener must therefore be set
 * before any name can be tapped.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.CustomConfigDao;
import com.example.administrator.bluetoothconfigtool.bluetooth.Interface.OnItemClickListener;

import java.util.List;

public class CustomConfigAdapter extends ArrayAdapter<CustomConfigDao> {
    private int ResourceId;
    private OnItemClickListener onItemClickListener;
    /**
     * The resource id is kept so that getView can inflate every row from the same layout.
     */
    public CustomConfigAdapter(@NonNull Context context, int resource, @NonNull List<CustomConfigDao> objects) {
        super(context, resource, objects);
        ResourceId = resource;

    }
    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final CustomConfigDao data =getItem(position);
        assert data != null;
        String configName = data.getConfigName();
        String configContent = data.getConfigContent();

        // A new row is inflated on every call and convertView is never used, so new listeners are
        // only ever attached to new views.
        View view = LayoutInflater.from(getContext()).inflate(ResourceId, parent, false);
        LinearLayout layout = view.findViewById(R.id.ll_config);
        TextView tvConfigName = view.findViewById(R.id.tv_config_name);
        final EditText etConfigContent = view.findViewById(R.id.et_config_content);
        tvConfigName.setText(configName);
        etConfigContent.setText(configContent);

        tvConfigName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured from this getView call, so the listener
                // gets the index of the row that owns the label.
                onItemClickListener.onItemClick(v,position);
            }
        });
        etConfigContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change copies the whole current text into the item object that getItem
                // returned for this row. The adapter's backing list therefore holds the latest
                // content without a separate save step.
                data.setConfigContent(etConfigContent.getText().toString());
            }
        });
        return view;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

}
