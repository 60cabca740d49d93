/*
 * Shows the ringtones-for-you screen and wires its tab strip. onCreateView inflates the layout,
 * looks up the NavController and the four tab items, attaches the listeners and then unlocks the
 * drawer. Items 1 to 3 navigate to top tones, newest and categories, while item 4 gets no
 * listener. It also obtains a RingtonesViewModel scoped to this fragment.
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

public class RingtonesForYouFragment extends BaseFragment
{
    private RingtonesViewModel mViewModel;

    private NavController navController;

    private LinearLayout fragmentNavItem1;
    private LinearLayout fragmentNavItem2;
    private LinearLayout fragmentNavItem3;
    private LinearLayout fragmentNavItem4;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.fragment_ringtones_for_you, container, false);

        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);

        initializeFragment(view);
        setFragmentNavigation();

        unlockDrawer();

        return view;
    }

    private void initializeFragment( View view )
    {
        // Navigation.findNavController throws IllegalStateException if no NavController is found
        // for nav_host_fragment in the activity.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        fragmentNavItem1 = view.findViewById( R.id.fragment_navigation_item_1 );
        fragmentNavItem2 = view.findViewById( R.id.fragment_navigation_item_2);
        fragmentNavItem3 = view.findViewById( R.id.fragment_navigation_item_3 );
        fragmentNavItem4 = view.findViewById( R.id.fragment_navigation_item_4 );
    }

    private void setFragmentNavigation()
    {
        // The first item passes an action id while the others pass destination ids;
        // NavController.navigate(int) accepts either kind.
        fragmentNavItem1.setOnClickListener( getFragmentNavigationItemListener(R.id.action_nav_ringtones_top_tones) );
        fragmentNavItem2.setOnClickListener( getFragmentNavigationItemListener(R.id.nav_ringtones_newest) );
        fragmentNavItem3.setOnClickListener( getFragmentNavigationItemListener(R.id.nav_ringtones_categories) );
    }

    /**
     * Each listener captures one id, so every tap on that item goes to the same place.
     */
    private View.OnClickListener getFragmentNavigationItemListener( final int theNavigationId )
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                navController.navigate( theNavigationId );
            }
        };
    }
}
