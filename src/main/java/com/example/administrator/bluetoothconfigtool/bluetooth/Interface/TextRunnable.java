/*
 * A Runnable that is given text or a string array through setters that each return a Runnable.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Interface;

public interface TextRunnable extends Runnable{
    Runnable setText(String string);
    Runnable setStrings(String[] strings);
}
