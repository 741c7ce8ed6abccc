/*
 * One custom data entry: its name and its content, as shown in a row and saved in the JSON.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Dao;

public class CustomConfigDao {
    private String configName;
    private String configContent;

    public CustomConfigDao(String configName, String configContent) {
        this.configName = configName;
        this.configContent = configContent;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigContent() {
        return configContent;
    }

    public void setConfigContent(String configContent) {
        this.configContent = configContent;
    }
}
