/*
 * Activity shown during recording that loops a zoom-out animation on the logo by restarting it
 * each time it ends. The Cancel button and the back key both clear MainActivity.recording and
 * finish the activity.
 */
package com.belnoro.ringtones.utils;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;

public class RecordingDialog extends AppCompatActivity implements Animation.AnimationListener {
    Animation animRotate;
    ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_dialog);

        TextView btnCancel = findViewById(R.id.btncancel);
        imgLogo = findViewById(R.id.imgLogo);

        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        animRotate.setAnimationListener(this);

        imgLogo.setVisibility(View.VISIBLE);
        // Starting here triggers onAnimationEnd repeatedly, which keeps the animation running
        // while the activity is open.
        imgLogo.startAnimation(animRotate);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The shared flag is cleared before finishing so the main screen sees recording as
                // stopped.
                MainActivity.recording = false;
                finish();
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restarting on end is what makes the single animation loop indefinitely.
        imgLogo.startAnimation(animRotate);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back behaves like Cancel, clearing the recording flag.
        MainActivity.recording = false;
        finish();
    }

}
