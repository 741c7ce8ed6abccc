/*
 * Lets the user pick a .ota or .bin file from external storage and returns its path to the calling
 * activity. Two modes share one list: an automatic recursive scan run by autoThread, and manual
 * one-directory browsing driven by searchFile, the back key and item taps. Background threads fill
 * searchFileDataOld, and updateUI, posted through handler to the main thread, copies that snapshot
 * into searchFileData, which the adapter shows. isSearchState both stops the recursion and tells
 * Diaong whether to show or dismiss the progress popup.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.bluetoothconfigtool.R;
import com.example.administrator.bluetoothconfigtool.bluetooth.Adapter.SearchFileAdapter;
import com.example.administrator.bluetoothconfigtool.bluetooth.Dao.SearchFileData;
import com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent.StatusBarUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDirectoryActivity extends Activity {

    private static final String TAG = "FileDirectoryActivity";

    private RelativeLayout m_llParent;

    Button btnSearchMode;

    SearchFileAdapter searchFileAdapter;
    ListView lvSearch;
    File searchFilePath;
    List<SearchFileData> searchFileData;
    /**
     * Staging list written by the search code; only updateUI copies it into searchFileData, which
     * backs the adapter.
     */
    List<SearchFileData> searchFileDataOld;
    /**
     * Holds 2 after the automatic scan starts and 1 after a manual listing; onMode reads it to
     * decide which mode to switch to.
     */
    public int searchState = 1;

    /**
     * Created on the main thread together with the activity, so every Runnable posted to it runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Cleared to stop a running recursive scan, both by a tap on the popup and by onMode.
     */
    public volatile boolean isSearchState = true;

    /**
     * Runs on a worker thread. The first Diaong post shows the popup because the flag is true; the
     * second, posted after the recursion returns with the flag false, dismisses it.
     */
    Runnable autoThread = new Runnable() {

        @Override
        public void run() {
            searchState = 2;
            isSearchState = true;

            handler.postDelayed(Diaong,20);
            searchFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            MyFileFilter filter = new MyFileFilter();
            searchFileDataOld.clear();

            handler.postDelayed(updateUI, 10);
            fileSearch(searchFilePath, filter);
            isSearchState = false;

            handler.postDelayed(Diaong,20);
        }

    };

    /**
     * Lists only the current searchFilePath directory on a worker thread and marks manual mode.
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
     * Runs on the UI thread. The adapter was built over searchFileData, so the list is refilled in
     * place rather than replaced.
     */
    Runnable updateUI = new Runnable() {

        @Override
        public void run() {
            searchFileData.clear();
            searchFileData.addAll(searchFileDataOld);
            lvSearch.setOnItemClickListener(new Clicker());
            searchFileAdapter.notifyDataSetChanged();
        }
    };

    // Shows the search popup while searching, hides it once done
    Runnable Diaong = new Runnable() {

        @Override
        public void run() {

            if (isSearchState) {
                onSearch();
            }else if (m_pwSearch != null) {
                m_pwSearch.dismiss();
            }
        }
    };

    private View popupWindowSearch = null;
    private TextView tv_search = null;
    private PopupWindow m_pwSearch = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        m_llParent = findViewById(R.id.ll_browse);
        btnSearchMode = findViewById(R.id.btn_search_mode);
        lvSearch = findViewById(R.id.list);

        MainActivity.addActivity(this);

        // intAdapter runs last because it needs lvSearch and immediately starts the automatic
        // scan.
        intAdapter();
    }

    public void intAdapter() {

        searchFileData = new ArrayList<SearchFileData>();
        searchFileDataOld = Collections.synchronizedList(new ArrayList<SearchFileData>());

        searchFileAdapter = new SearchFileAdapter(FileDirectoryActivity.this, R.layout.item_file, searchFileData);
        lvSearch.setAdapter(searchFileAdapter);

        new Thread(autoThread).start();
    }

    /**
     * Switches modes based on the last one used. From manual it starts a fresh automatic scan;
     * from automatic it clears isSearchState so any running scan stops, then lists the storage
     * root directly.
     */
    public void onMode(View v) {

        if (searchState == 1) {
            btnSearchMode.setText("\u624b \u52a8 \u641c \u7d22");
            new Thread(autoThread).start();
        }else if(searchState == 2){
            btnSearchMode.setText("\u81ea  \u52a8 \u641c \u7d22");
            isSearchState = false;
            searchFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            new Thread(searchFile).start();
        }
    }

    // Recursively collects matching files, skipping hidden directories
    public void fileSearch(File file, MyFileFilter filter) {

        // Works in two passes per directory. The filter pass adds each matching file and posts
        // updateUI for it, then an unfiltered pass recurses into subdirectories; a path such as
        // /storage/emulated/0/.thumbs/x contains "/." and is never entered. Each loop rechecks
        // isSearchState, so clearing it unwinds the whole recursion quickly.
        if (isSearchState) {
            File[] f = file.listFiles(filter);
            if (f == null) {
                return;
            }
            for (File file2 : f) {
                if (!isSearchState) {
                    return;
                }
                Log.d(TAG, file2.toString());
                SearchFileData searchData = new SearchFileData();
                searchData.setFileName(file2.getName());
                searchData.setFileTime(file2.lastModified());
                searchData.setFileRoute(file2.getAbsolutePath());
                searchData.setType(getExtensionName(file2.getName()));
                searchFileDataOld.add(searchData);
                handler.postDelayed(updateUI, 10);
            }

            f = file.listFiles();
            if (f == null) {
                return;
            }
            for (int i = 0; i < f.length && isSearchState; i++) {

                File file1 = f[i];
                if (file1.isDirectory() && (file1.getPath().indexOf("/.") == -1)) {
                    fileSearch(file1, filter);
                }
            }
        }
    }

    /**
     * Non-recursive listing of one directory for manual browsing. It rebuilds the staging list
     * from empty and posts one UI update at the end.
     */
    public void fileSearch(File file) {

        searchFileDataOld.clear();
        File[] files = file.listFiles();
        if (files != null) {
            for (File file2 : files) {

                // Keeps an entry only if it is not a hidden directory, not a regular file without
                // a dot, and it is a directory or its type code is 1 or 2. So directories stay;
                // "fw.ota" gives 2 and stays, while "notes.txt" gives 7 and is dropped.
                if(file2.getPath().indexOf(".")!=0&&
                        !(file2.getName().substring(0, 1).equals(".") && file2.isDirectory())&&
                        !(!file2.getName().contains(".") && file2.isFile())&&
                        (file2.isDirectory()||getExtensionName(file2.getName())==2||getExtensionName(file2.getName())==1)){
                    SearchFileData searchData = new SearchFileData();
                    searchData.setFileName(file2.getName());
                    searchData.setFileTime(file2.lastModified());
                    searchData.setFileRoute(file2.getAbsolutePath());
                    searchData.setType(getExtensionName(file2.getName()));
                    searchFileDataOld.add(searchData);
                }
            }
        }
        handler.postDelayed(updateUI, 10);
    }


    /**
     * Used by the recursive scan: accepts names ending in ".ota", and regular files ending in
     * ".bin".
     */
    static class MyFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (file.getName().endsWith(".ota") || file.getName().endsWith(".bin") && file.isFile()) {

                return true;
            } else {
                return false;
            }
        }
    }

    // 获取文件后缀名类型
    public static int getExtensionName(String filename) {
        // The extension is taken from the last dot and includes that dot; a dot at the very end,
        // or no dot at all, yields 1. Matching is case-sensitive, so "fw.bin" gives 2 but "FW.BIN"
        // falls through to 9.
        int dot = filename.lastIndexOf('.');
        if ((dot > -1) && (dot < (filename.length() - 1))) {
            String extension = filename.substring(dot);

            if (extension.equals(".ota") || extension.equals(".bin"))
                return 2;

            if (extension.equals(".png") || extension.equals(".jpg") | extension.equals(".jpeg"))
                return 3;

            if (extension.equals(".ppt") || extension.equals(".pptx"))
                return 4;

            if (extension.equals(".doc") || extension.equals(".docx"))
                return 5;

            if (extension.equals(".pdf"))
                return 6;

            if (extension.equals(".txt"))
                return 7;

            if (extension.equals(".excel"))
                return 8;

            return 9;
        }

        return 1;

    }

    /**
     * At the storage root, the back key finishes the activity with result code 10 and path
     * "nothing". Deeper down, it moves to the parent directory and relists it on the UI thread. It
     * never calls the superclass and always returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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

        return false;
    }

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
     * Inflates the popup view and PopupWindow on first use and reuses them afterwards. Tapping the
     * text clears isSearchState, which stops the scan, and dismisses the popup; the window is made
     * focusable so it receives input while shown over m_llParent.
     */
    private void onSearch() {
        if (popupWindowSearch == null) {
            popupWindowSearch = LayoutInflater.from(FileDirectoryActivity.this).inflate(R.layout.popup_window_searchfile, null);
            tv_search = popupWindowSearch.findViewById(R.id.tv_search);
        }

        if (m_pwSearch == null) {
            m_pwSearch = new PopupWindow(popupWindowSearch, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearchState = false;
                m_pwSearch.dismiss();
            }
        });

        m_pwSearch.setFocusable(true);
        m_pwSearch.showAtLocation(m_llParent, Gravity.CENTER, 0, 0);
    }

    /**
     * The tapped position indexes searchFileData, the adapter's list. A directory becomes the
     * current path and is listed on a worker thread; a file ends the activity with result code 40
     * and its absolute path.
     */
    private class Clicker implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            File file = new File(searchFileData.get(position).getFileRoute());
            if (file.isDirectory()) {
                searchFilePath = file;
                new Thread(searchFile).start();
            }else{
                String path = searchFileData.get(position).getFileRoute();
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(40, intent);
                finish();
            }
        }

    }

}
