/*
 * Opens the screen built from R.layout.activity_main and logs its creation; it has no behaviour
 * beyond that.
 */
package com.vivo.devicepower.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.devicepower.R;

import app.device.DevicePowerUtils;

public class MainActivity extends AppCompatActivity {
    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        DevicePowerUtils.logDebug("MainActivity", "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
