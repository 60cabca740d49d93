/*
 * An activity that only shows the activity_admob_test layout on creation and keeps no state or
 * listeners.
 */
package com.belnoro.ringtones.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belnoro.ringtones.R;

public class AdmobTEstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admob_test);

    }

    private void testNative(){

    }
}
