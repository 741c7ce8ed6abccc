/*
 * Turns a numeric device type code into the model name string shown for that device.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils;

public class publicUtil {

    public static String getDevType(int dTyp){
        // The result starts as the code's own decimal text, so an unknown code such as 42 returns
        // "42", never null.
        String resultJson=String.valueOf(dTyp);
        // Only codes 1 through 10, 101 and 102 have names. Any other value, including 0 and
        // negative numbers, reaches the empty default case and keeps its numeric text.
        switch (dTyp){
            case 1:
                resultJson="DL-210";
                break;
            case 2:
                resultJson="DL-630";
                break;
            case 3:
                resultJson="DL-635";
                break;
            case 4:
                resultJson="DS-1920";
                break;
            case 5:
                resultJson="DP-230L";
                break;
            case 6:
                resultJson="DL-200S";
                break;
            case 7:
                resultJson="DS-2600(II)";
                break;
            case 8:
                resultJson="DM-212";
                break;
            case 9:
                resultJson="DT-330";
                break;
            case 10:
                resultJson="DS-1100II";
                break;
            case 101:
                resultJson="WL-110(EI)";
                break;
            case 102:
                resultJson="WL-110S(EI)";
                break;
            default:
                break;
        }
        return resultJson;
    }
}
