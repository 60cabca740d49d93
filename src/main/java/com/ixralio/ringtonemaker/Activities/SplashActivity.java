/*
 * Shows a splash screen whose bell image shakes, then after one second stops the animation, opens
 * RingdroidSelectActivity and finishes itself.
 */
package com.ixralio.ringtonemaker.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralio.ringtonemaker.R;

public class SplashActivity extends AppCompatActivity {

    private ImageView mBellImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Animation mShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mBellImageView=findViewById(R.id.image_view_bell);
        mBellImageView.startAnimation(mShake);
        // The delayed task runs on the main thread about 1000 ms later; finish() removes the
        // splash from the back stack so pressing Back on the next screen does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBellImageView.clearAnimation();
                Intent intent = new Intent(SplashActivity.this, RingdroidSelectActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
