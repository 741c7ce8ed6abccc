/*
 * Shows each SearchFileData as a row with an icon chosen by its type and its file name as text. A
 * new row view is inflated for every position.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.SearchFileData;

import java.util.List;

public class SearchFileAdapter extends ArrayAdapter<SearchFileData> {
    private int ResourceId;
    /**
     * The raw List goes to ArrayAdapter<SearchFileData> unchecked, so each element must be a
     * SearchFileData or getView fails when it reaches that row.
     */
    public SearchFileAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
        ResourceId = resource;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SearchFileData data =getItem(position);
        int type = data.getType();
        String fileName = data.getFileName();
        String fileTime = data.getFileTime();

        View view = LayoutInflater.from(getContext()).inflate(ResourceId, parent, false);
        LinearLayout layout = view.findViewById(R.id.line);
        ImageView imageView = view.findViewById(R.id.picture);
        TextView textView = view.findViewById(R.id.text);
        // Type 1 gets the directory icon and type 2 the down icon, set as the view's background.
        // Any other type sets nothing, so the ImageView keeps whatever the layout defines.
        switch (type){
            case 1:
                imageView.setBackgroundResource(R.mipmap.icon_directory);
                break;
            case 2:
                imageView.setBackgroundResource(R.mipmap.icon_down);
                break;
            default:
                break;
        }
        textView.setText(fileName);
        return view;
    }
}
