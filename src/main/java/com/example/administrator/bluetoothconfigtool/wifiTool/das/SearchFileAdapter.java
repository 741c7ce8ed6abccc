/*
 * Builds one list row per SearchFileData item. Each row is inflated from the layout id passed to
 * the constructor, shows the item's file name, and gets an icon chosen from the item's type.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool.das;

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

    /**
     * Layout id saved by the constructor and inflated again for every row in getView.
     */
    private int ResourceId;

    public SearchFileAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
        ResourceId=resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SearchFileData data = getItem(position);//获取当前项实例
        int type = data.getType();
        String fileName = data.getFileName();
        String fileTime = data.getFileTime();

        // A new row is inflated on every call and convertView is not reused. Passing false means
        // the parent only supplies layout parameters; the adapter's caller attaches the row.
        View view = LayoutInflater.from(getContext()).inflate(ResourceId, parent, false);
        LinearLayout layout = view.findViewById(R.id.line);
        ImageView ivPicture = view.findViewById(R.id.picture);
        TextView tvSearchFile = view.findViewById(R.id.text);

        // Type 1 gets the directory icon and type 2 the download icon. Any other value leaves the
        // image background as the layout defines it.
        switch (type) {
            case 1:
                ivPicture.setBackgroundResource(R.mipmap.icon_directory);
                break;
            case 2:
                ivPicture.setBackgroundResource(R.mipmap.icon_down);
                break;
        }
        tvSearchFile.setText(fileName);

        return view;
    }
}
