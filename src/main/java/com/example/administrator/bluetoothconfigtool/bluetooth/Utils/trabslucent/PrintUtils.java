/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils.trabslucent;

public class PrintUtils{

}
