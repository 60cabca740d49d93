/*
 * Builds the newest-ringtones screen: onCreateView inflates the layout, gets a view model scoped
 * to this fragment, then finds the tab views and attaches click listeners that navigate to other
 * destinations, and finally unlocks the drawer. initializeFragment must run before
 * setFragmentNavigation, because the listeners are set on the fields it fills and use the
 * navController it looks up.
 */
package com.belnoro.ringtones.ui.ringtones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.R;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;

public class RingtonesNewestFragment extends BaseFragment {

    private RingtonesViewModel mViewModel;
    private NavController navController;

    private LinearLayout fragmentNavItem1;
    private LinearLayout fragmentNavItem2;
    private LinearLayout fragmentNavItem3;
    private LinearLayout fragmentNavItem4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ringtones_newest, container, false);
        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);

        initializeFragment(v);
        setFragmentNavigation();

        // Unlock drawer
        unlockDrawer();

        return v;
    }



    private void initializeFragment(View v) {
        // The controller is found through the activity's nav_host_fragment view rather than from
        // this fragment, so it needs getActivity() to be attached when onCreateView runs.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        fragmentNavItem1 = (LinearLayout) v.findViewById(R.id.fragment_navigation_item_1);
        fragmentNavItem2 = (LinearLayout) v.findViewById(R.id.fragment_navigation_item_2);
        fragmentNavItem3 = (LinearLayout) v.findViewById(R.id.fragment_navigation_item_3);
        fragmentNavItem4 = (LinearLayout) v.findViewById(R.id.fragment_navigation_item_4);
    }



    private void setFragmentNavigation() {
        // Only items 1, 3 and 4 get listeners; item 2 is left without one, so tapping it does
        // nothing here.
        fragmentNavItem1.setOnClickListener(getFragmentNavigationItemListener(R.id.action_nav_ringtones_top_tones));
        fragmentNavItem3.setOnClickListener(getFragmentNavigationItemListener(R.id.nav_ringtones_categories));
        fragmentNavItem4.setOnClickListener(getFragmentNavigationItemListener(R.id.nav_ringtones_for_you));
    }



    /**
     * Despite its name, the argument is a destination or action id, handed unchanged to navigate
     * when the view is clicked.
     */
    private View.OnClickListener getFragmentNavigationItemListener(int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(position);
            }
        };
    }
}
