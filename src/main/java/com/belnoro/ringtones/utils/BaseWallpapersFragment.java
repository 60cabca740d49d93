/*
 * A base for wallpaper fragments that inflates a shared layout, creates a RingtonesViewModel
 * scoped to this fragment and keeps a list of native ads. insertAdsInMenuItems hands that list,
 * with the current subscription value, to a WallpapersPreviewAdapter only when the list is not
 * empty.
 */
package com.belnoro.ringtones.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.WallpapersPreviewAdapter;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;

import java.util.ArrayList;
import java.util.List;

public class BaseWallpapersFragment extends BaseFragment {

    public static final int NUMBER_OF_ADS = 1;
    RingtonesViewModel mViewModel;
    private AdLoader adLoader;
    private List<NativeAd> mNativeAds = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_base_wallpapers, container, false);
        // Scoped to this fragment, not the activity, so each fragment instance gets its own view
        // model.
        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);

        return view;
    }

    public void loadNativeAds(final WallpapersPreviewAdapter adapter) {

    }

    private void insertAdsInMenuItems(WallpapersPreviewAdapter adapter) {
        // An empty ad list leaves the adapter untouched.
        if (mNativeAds.size() > 0) {
            adapter.updateNativeAds(mNativeAds, mViewModel.getSubscribed().getValue());
        }
    }

}
