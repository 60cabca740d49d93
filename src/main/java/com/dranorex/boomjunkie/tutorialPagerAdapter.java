/*
 * Supplies a ViewPager with tutorial pages, each inflated from item_tutorial and filled with an
 * image and text chosen by page position. instantiateItem attaches the page to the container and
 * returns the view itself as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. getCount fixes the page count at four.
 */
package com.dranorex.boomjunkie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

public class tutorialPagerAdapter extends PagerAdapter{

    private Context context;

    public tutorialPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the layout params from the XML root are not applied; the view is
        // attached to the collection further down instead.
        View layout = inflater.inflate(R.layout.item_tutorial, null);
        ImageView img =  layout.findViewById(R.id.image);
        img.setImageResource(getImage(position));
        TextView txt =  layout.findViewById(R.id.title);
        txt.setText(getText(position));
        ConstraintLayout applogoWrapper =  layout.findViewById(R.id.welcome);
        ImageView logo =  layout.findViewById(R.id.icon_image);
        // The first page shows the app logo instead of the title text
        if(position > 0){
            logo.setVisibility(View.GONE);
            applogoWrapper.setVisibility(View.GONE);
            txt.setVisibility(View.VISIBLE);
        } else {
            applogoWrapper.setVisibility(View.VISIBLE);
            txt.setVisibility(View.GONE);
        }

        // The pager expects the page to be added to the container here, and the returned view
        // becomes its key.
        collection.addView(layout);
        return layout;
    }

    private int getImage(int position){
        // Positions not matched by the switch fall back to t1; position 2, for example, yields t2.
        int resource = R.drawable.t1;
        switch(position){
            case 0:
                resource = R.drawable.t0;
                break;
            case 1:
                resource = R.drawable.t1;
                break;
            case 2:
                resource = R.drawable.t2;
                break;
            case 3:
                resource = R.drawable.t3;
                break;
            case 4:
                resource = R.drawable.t4;
                break;
        }
        return resource;
    }

    private int getText(int position){
        // Page 0 uses tut8, and after that position n maps to tut n, so position 3 shows tut3;
        // unmatched positions fall back to tut1.
        int text = R.string.tut1;
        switch(position){
            case 0:
                text = R.string.tut8;
                break;
            case 1:
                text = R.string.tut1;
                break;
            case 2:
                text = R.string.tut2;
                break;
            case 3:
                text = R.string.tut3;
                break;
            case 4:
                text = R.string.tut4;
                break;
        }
        return text;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The key object is the page view itself, so it can be removed directly.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
