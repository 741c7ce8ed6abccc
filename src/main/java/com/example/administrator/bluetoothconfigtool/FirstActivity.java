/*
 * The launcher: it opens ChoiceActivity and stays underneath it, so that ChoiceActivity can
 * finish it through instance when the user leaves the app.
 */
package com.example.administrator.bluetoothconfigtool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FirstActivity extends Activity {
    public static FirstActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        startActivity(new Intent(this, ChoiceActivity.class));
    }
}
