package com.dranorex.boomjunkie;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The music maker that the Tools screen starts. Of it, the project holds only the tutorial
 * (tutorialPagerAdapter), so this shows its pages with a dot for each; Next turns a page, and Skip
 * or Next on the last page closes the music maker.
 */
public class BoomJunkie extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boom_junkie);

        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new tutorialPagerAdapter(this));
        TabLayout dots = findViewById(R.id.tabDots);
        dots.setupWithViewPager(pager, true);

        findViewById(R.id.skip).setOnClickListener(view -> finish());
        findViewById(R.id.next).setOnClickListener(view -> {
            if (pager.getCurrentItem() + 1 < pager.getAdapter().getCount()) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                finish();
            }
        });
    }
}
