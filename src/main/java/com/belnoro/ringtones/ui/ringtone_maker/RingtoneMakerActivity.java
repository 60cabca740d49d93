/*
 * Shows the ringtone maker screen: when created, the activity only sets activity_ringtone_maker as
 * its content view and adds no logic of its own.
 */
package com.belnoro.ringtones.ui.ringtone_maker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belnoro.ringtones.R;

public class RingtoneMakerActivity extends AppCompatActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_ringtone_maker );
    }
}
