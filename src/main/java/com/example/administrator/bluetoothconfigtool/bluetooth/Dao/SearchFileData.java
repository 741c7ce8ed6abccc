/*
 * One file found by the file browsers: name, modification time as text, absolute path and type
 * (1 no extension, e.g. a directory; 2 a firmware file .ota/.bin; 3-9 other extensions).
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Dao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchFileData {
    private String fileName;
    private String fileTime;
    private String fileRoute;
    private int type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(long lastModified) {
        this.fileTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lastModified));
    }

    public String getFileRoute() {
        return fileRoute;
    }

    public void setFileRoute(String fileRoute) {
        this.fileRoute = fileRoute;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
