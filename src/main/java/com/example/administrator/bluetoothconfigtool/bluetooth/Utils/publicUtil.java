/*
 * Turns a numeric device type code into the model name string shown for that device.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils;

public class publicUtil {

    public static String getDevType(int dTyp){
        // The result starts as the code's own decimal text, so an unknown code such as 42 returns
        // "42", never null.
        String modelName=String.valueOf(dTyp);
        // Only codes 1 through 10, 101 and 102 have names. Any other value, including 0 and
        // negative numbers, reaches the empty default case and keeps its numeric text.
        switch (dTyp){
            case 1:
                modelName="DL-210";
                break;
            case 2:
                modelName="DL-630";
                break;
            case 3:
                modelName="DL-635";
                break;
            case 4:
                modelName="DS-1920";
                break;
            case 5:
                modelName="DP-230L";
                break;
            case 6:
                modelName="DL-200S";
                break;
            case 7:
                modelName="DS-2600(II)";
                break;
            case 8:
                modelName="DM-212";
                break;
            case 9:
                modelName="DT-330";
                break;
            case 10:
                modelName="DS-1100II";
                break;
            case 101:
                modelName="WL-110(EI)";
                break;
            case 102:
                modelName="WL-110S(EI)";
                break;
            default:
                break;
        }
        return modelName;
    }
}
