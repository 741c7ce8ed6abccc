/*
 * Lets the user pick a file from external storage and hands its absolute path back to the calling
 * activity. On start a background thread walks the whole storage tree, collecting .ota and .bin
 * files into searchFileDataOld, and posts updateUI to the main-thread handler, which copies them
 * into the list that backs the adapter. While the walk runs, a full-screen popup is shown and a
 * tap on it clears isSearchState, which the recursion checks so that it stops. In manual mode one
 * directory is listed at a time. Tapping a directory opens it, tapping a file returns it with
 * result code 40, and going back past the storage root returns "nothing" with code 10.
 */
package com.example.administrator.bluetoothconfigtool.wifiTool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.wifiTool.das.SearchFileAdapter;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.SearchFileData;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MotActivity extends Activity {
    private static final String TAG = "MotActivity";

    Button btnSearchMode;
    ListView lvSearch;
    SearchFileAdapter searchFileAdapter;
    List<SearchFileData> searchFileData, searchFileDataOld;
    File searchFilePath;
    /**
     * onMode reads this to decide which mode to switch into, and the two Runnables set it when
     * they start.
     */
    public int searchState = 1;// 1是手动搜索，2是自动搜索
    private Handler handler = new Handler();
    /**
     * Shared between the walking thread and the main thread: the recursion stops as soon as it is
     * false, and Diaong shows the popup while it is true and dismisses it otherwise.
     */
    public volatile boolean isSearchState = true;

    /**
     * 自动搜索：从外部存储根目录开始递归查找
     */
    Runnable autoThread = new Runnable() {
        @Override
        public void run() {
            searchState = 2;
            isSearchState = true;
            // Posted while the flag is true, so Diaong shows the progress popup on the main
            // thread.
            handler.postDelayed(Diaong,20);
            searchFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            MyFileFilter  mff=new MyFileFilter();
            // The staging list is emptied so results from an earlier listing or walk are not mixed
            // into this one; updateUI refills the shown list from it on the main thread.
            searchFileDataOld.clear();
            handler.postDelayed(updateUI, 10);
            fileSearch(searchFilePath,mff);
            // The flag is cleared whether the walk finished or was stopped, so the second Diaong
            // post dismisses the popup.
            isSearchState = false;
            handler.postDelayed(Diaong,20);

        }
    };

    /**
     * 手动搜索：列出当前目录
     */
    Runnable searchFile = new Runnable() {
        @Override
        public void run() {
            searchState = 1;
            handler.postDelayed(updateUI, 10);
            fileSearch(searchFilePath);
        }
    };
    /**
     * 更新UI
     */
    Runnable updateUI = new Runnable() {
        @Override
        public void run() {
            // 显示条目
            searchFileData.clear();
            // The adapter was built over searchFileData, so each update rebuilds it from the
            // collected list before notifying.
            searchFileData.addAll(searchFileDataOld);
            lvSearch.setOnItemClickListener(new Clicker());
            searchFileAdapter.notifyDataSetChanged();
        }

    };
    Runnable Diaong = new Runnable() {
        @Override
        public void run() {
            if(isSearchState){
                onSearch();
            }else if (m_pwSearch != null) {
                m_pwSearch.dismiss();
            }
        }

    };
    private class Clicker implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes searchFileData, the adapter's own list, not searchFileDataOld.
            File file = new File(searchFileData.get(position).getFileRoute());
            if (file.isDirectory()) {
                // Set before the thread starts because searchFile lists whatever searchFilePath
                // holds at the moment it runs.
                searchFilePath = file;
                new Thread(searchFile).start();// 开始解析文件

            } else {
                String path = searchFileData.get(position).getFileRoute();
                Intent intent = new Intent();
                intent.putExtra("path", path);
                // The caller reads the chosen path from the "path" extra; 40 marks a picked file,
                // and 10 (used on back) marks no choice.
                setResult(40, intent);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        m_llParent = findViewById(R.id.ll_browse);
        btnSearchMode = findViewById(R.id.btn_search_mode);
        lvSearch = findViewById(R.id.list);
        intAdapter();
    }

    /**
     * Must run after lvSearch is found in onCreate, since it attaches the adapter and immediately
     * starts the automatic walk.
     */
    public void intAdapter(){
        searchFileData = new ArrayList<SearchFileData>();
        searchFileDataOld = Collections.synchronizedList(new ArrayList<SearchFileData>());
        searchFileAdapter = new SearchFileAdapter(this, R.layout.item_file, searchFileData);
        lvSearch.setAdapter(searchFileAdapter);
        new Thread(autoThread).start();
    }
    /**
     * Toggles the mode: the button label names the mode the next tap will switch to. Leaving
     * automatic mode clears isSearchState, which stops a walk still running, and then lists the
     * storage root.
     */
    public void onMode(View v){
        if(searchState==1){
            btnSearchMode.setText("手 动 搜 索");
            new Thread(autoThread).start();
        }else if(searchState==2){
            btnSearchMode.setText("自  动 搜 索");
            isSearchState = false;
            searchFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            new Thread(searchFile).start();// 开始解析文件
        }
    }

    /**
     * 自动搜索
     *
     * @param directoryRoute
     */
    public void fileSearch(File directoryRoute,MyFileFilter mff) {
        // Depth-first: matching files of this directory are added first, then each subdirectory is
        // searched the same way, with the flag checked at every step.
        if (isSearchState) {

            // The filter keeps only .ota and .bin names; listFiles gives null for an unreadable
            // path or one that is not a directory, which ends this branch.
            File[] files = directoryRoute.listFiles(mff);
            if (files == null) return;
            for (File f : files) {
                if (!isSearchState)  return;
                Log.d(TAG, f.toString());
                SearchFileData fileData = new SearchFileData();
                fileData.setFileName(f.getName()); // 获取名字
                fileData.setFileTime(f.lastModified());
                fileData.setFileRoute(f.getAbsolutePath()); // 文件路径
                fileData.setType(getExtensionName(f.getName())); // 文件类型
                searchFileDataOld.add(fileData);
                // Posted once per match, so the list grows on screen while the walk is still
                // running.
                handler.postDelayed(updateUI, 10);
            }
            //获得该目录下的所有文件名
            File[] filesChildren = directoryRoute.listFiles();
            if (filesChildren == null) return;
            // Stops descending as soon as the popup tap or onMode clears the flag.
            for (int i = 0; (i < filesChildren.length)&& isSearchState; i++) {
                // A directory is entered only if its path has no "/." in it, so a directory such
                // as /sdcard/.thumbs and everything under it is skipped.
                File tempFile = filesChildren[i];
                //判断是否为文件夹
                if (tempFile.isDirectory() && tempFile.getPath().indexOf("/.") == -1) {
                    //如果是文件夹，则递归进入该文件夹中继续深入搜寻其中的文件
                    fileSearch(tempFile,mff);
                }
            }
        }
    }

    /**
     * 手动搜索
     *
     * @param directoryRoute
     */
    public void fileSearch(File directoryRoute) {
        // Unlike the recursive version, this runs on whatever thread calls it: a worker thread
        // from searchFile, or the main thread from onKeyDown and onReturn.
        searchFileDataOld.clear();
        File[] files = directoryRoute.listFiles();
        if (files == null) files = new File[0];
        for (File f : files) { // 过滤隐藏文件
            // Skips a path that itself starts with a dot.
            if (f.getPath().indexOf(".") == 0) {
                ;
            } else if (f.getName().substring(0, 1).equals(".") && f.isDirectory()) {
                ;
            } else if (!f.getName().contains(".") && f.isFile()) {
                ;
            } else {
                // 获取文件后缀名
                if (f.isDirectory() || getExtensionName(f.getName()) == 2
                        || getExtensionName(f.getName()) == 1) {
                    // Only a directory, code 2 (.ota or .bin) or code 1 gets here, so directories
                    // stay listed, dots in their names or not. "fw.bin" gives 2 and is kept, while
                    // "photo.jpg" gives 3 and is dropped.
                    SearchFileData fileData = new SearchFileData();
                    fileData.setFileName(f.getName());
                    fileData.setFileTime(f.lastModified());
                    fileData.setFileRoute(f.getAbsolutePath());
                    fileData.setType(getExtensionName(f.getName()));
                    searchFileDataOld.add(fileData);
                }

            }
        }
        // A single update is posted after the whole directory is scanned.
        handler.postDelayed(updateUI, 10);
    }

    /**
     * 判断文件后缀
     *
     * @param filename
     * @return
     */
    public static int getExtensionName(String filename) {
        // Uses the last dot, so "fw.v2.bin" has its dot at index 5 and the suffix ".bin", which
        // gives 2.
        int dot = filename.lastIndexOf('.');
        // A dot is needed that is not the final character; "name" and "name." both fall through to
        // 1. Matching is case-sensitive, so ".BIN" gives 9.
        if ((dot > -1) && (dot < (filename.length() - 1))) {
            String suffix = filename.substring(dot);

            if (suffix.equals(".ota")
                    || suffix.equals(".bin")) {
                return 2;
            } else if (suffix.equals(".png")
                    | suffix.equals(".jpg")|suffix.equals(".jpeg")) {
                return 3;
            } else if (suffix.equals(".ppt")
                    | suffix.equals(".pptx")) {
                return 4;
            }else if (suffix.equals(".doc")
                    | suffix.equals(".docx")) {
                return 5;
            } else if (suffix.equals(".pdf")) {
                return 6;
            } else if (suffix.equals(".txt")) {
                return 7;
            }else if (suffix.equals(".excel")) {
                return 8;
            }else {
                return 9;
            }
        }
        return 1;
    }

    /**
     * Because && binds before ||, a name ending in .ota is accepted whether it is a file or a
     * directory, while a name ending in .bin must also be a regular file.
     */
    static class MyFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(".ota") || file.getName().endsWith(".bin") && file.isFile() ;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the storage root, back finishes the activity with code 10. Otherwise it moves to the
        // parent and relists it on the main thread. The method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFilePath.isDirectory()) {
            // File.equals compares abstract path names, so this matches only when searchFilePath
            // holds the same path string as the root.
            if (searchFilePath.equals(Environment.getExternalStorageDirectory().getAbsoluteFile())) {
                Intent intent = new Intent();
                intent.putExtra("path", "nothing");
                setResult(10, intent);
                finish();
            } else {
                searchFilePath = searchFilePath.getParentFile();
                fileSearch(searchFilePath);
            }
        }
        return false;
    }

    /**
     * On-screen counterpart of the back key, with the same root check and move to the parent.
     */
    public void onReturn(View v) {
        if (searchFilePath.isDirectory()) {
            if (searchFilePath.equals(Environment.getExternalStorageDirectory().getAbsoluteFile())) {
                Intent intent = new Intent();
                intent.putExtra("path", "nothing");
                setResult(10, intent);
                finish();
            } else {
                searchFilePath = searchFilePath.getParentFile();
                fileSearch(searchFilePath);
            }
        }
    }

    /**
     * The popup is shown centred over this layout.
     */
    private RelativeLayout m_llParent;
    /**
     * The view and window are built only on the first call and reused afterwards. The click
     * listener is set again on every show.
     */
    private void onSearch(){
        if ( null == popupWindowSearch )
        {
            popupWindowSearch = LayoutInflater.from(this).inflate(R.layout.
                    popup_window_searchfile, null);
            tv_search = popupWindowSearch.findViewById(R.id.tv_search);
        }

        if ( null == m_pwSearch )
        {
            m_pwSearch = new PopupWindow(popupWindowSearch, WindowManager.
                    LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.
                    MATCH_PARENT);
        }

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the automatic walk as well as closing the popup.
                isSearchState = false;
                m_pwSearch.dismiss();
            }
        });

        m_pwSearch.setFocusable(true);
        m_pwSearch.showAtLocation(m_llParent,
                Gravity.CENTER, 0, 0);
    }
    /**
     * These three are null until onSearch first runs.
     */
    private View popupWindowSearch = null;
    private TextView tv_search = null;
    private PopupWindow  m_pwSearch = null;

}
