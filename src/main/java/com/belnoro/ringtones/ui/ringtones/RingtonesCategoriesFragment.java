/*
 * Builds the ringtone categories screen: a horizontal list of top audio categories and a vertical
 * list of all audio categories, both filled by observing CategoryViewModel. Tapping an entry in
 * either list opens the category details destination with that entry's id and name. The tab items
 * navigate to the ringtones screen with their position. onCreateView must set up the views before
 * anything else, then it styles the activity's toolbar and status bar and starts both loads. When
 * offline, a no-internet view is shown; its retry button, or a later true value of
 * MainActivity.connectionFlag, waits two seconds, rechecks the connection and reloads both lists
 * through checkConnection.
 */
package com.belnoro.ringtones.ui.ringtones;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.AllCategoriesAdapter;
import com.belnoro.ringtones.adapters.TopCategoriesAdapter;
import com.belnoro.ringtones.network.CategoryModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RingtonesCategoriesFragment extends BaseFragment
{
    private CategoryViewModel mViewModel;

    private NavController navController;

    private RecyclerView rvTopCategories;
    private RecyclerView rvAllCategories;

    private TopCategoriesAdapter topCategoriesAdapter;
    private AllCategoriesAdapter allCategoriesAdapter;

    private LiveData<List<CategoryModel>> topCategoriesData;
    private LiveData<List<CategoryModel>> allCategoriesData;

    private List<LinearLayout> fragmentNavItems;

    private LinearLayout topNavigation;

    private ScrollView ringtoneView;
    private LinearLayout noInternetView;
    private TextView retryButton;
    private ProgressBar retryProgress;
    private int autoConnection = 0;

    @Override
    public View onCreateView(LayoutInflater theInflater,
                             final ViewGroup theContainer,
                             Bundle theSavedInstanceState)
    {
        View view = theInflater.inflate( R.layout.fragment_ringtones_categories,
                theContainer,false );

        // The view model is scoped to this fragment, so the cached lists survive a configuration
        // change but are not shared with other fragments.
        mViewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        mViewModel.initializePersonalisationViewModel(getContext());

        // Must run first, because every later setup step uses the view fields assigned there.
        initializeFragment(view);

        setActionBar();
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor) );

        setTopNavigation();
        setFragmentNavigation();
        setTopCategories(); //set and load top categories
        setAllCategories();

        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.upload_button_ringtones_color));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));

        unlockDrawer();

        setRetry();
        autoRefresh();

        // Both loads have already been started above; this check only swaps in the no-internet
        // view when the device is offline at creation.
        if (!isInternetConnection(getContext())){
            showNoInternet(true);
        }


        return view;
    }

    private void initializeFragment( View theFragmentView )
    {
        fragmentNavItems = new ArrayList<>();

        // Looked up in the activity rather than in this fragment's view, so it can be null;
        // setTopNavigation checks for that.
        topNavigation = getActivity().findViewById(R.id.top_navigation);

        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        fragmentNavItems.add( theFragmentView.findViewById( R.id.fragment_navigation_item_1 ) );
        fragmentNavItems.add( theFragmentView.findViewById( R.id.fragment_navigation_item_2 ) );
        fragmentNavItems.add( theFragmentView.findViewById( R.id.fragment_navigation_item_3 ) );
        fragmentNavItems.add( theFragmentView.findViewById( R.id.fragment_navigation_item_4 ) );

        rvTopCategories = theFragmentView.findViewById( R.id.rv_ringtone_top_categories );
        rvAllCategories = theFragmentView.findViewById( R.id.rv_ringtone_all_categories );

        ringtoneView = theFragmentView.findViewById(R.id.ringtone_categories_view);
        noInternetView = theFragmentView.findViewById(R.id.no_internet_view);
        retryButton = theFragmentView.findViewById(R.id.no_internet_retry);
        retryProgress = theFragmentView.findViewById(R.id.retry_progress);
    }

    private void setTopNavigation()
    {
        if ( topNavigation != null )
        {
            topNavigation.setVisibility(View.VISIBLE);

            topNavigation.setBackgroundColor( getResources().
                    getColor( MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor) ) );
        }
    }

    private void openRingtonesCategoryDetails( int theCategoryPosition, boolean isAllCategoriesView )
    {
        // The position indexes the list currently held by the chosen LiveData. That is the same
        // list last passed to the matching adapter, so after filtering it still lines up with the
        // tapped row.
        String categoryName = (isAllCategoriesView ? allCategoriesData : topCategoriesData).getValue().get(theCategoryPosition).getCata();
        String categoryId = (isAllCategoriesView ?  allCategoriesData: topCategoriesData).getValue().get(theCategoryPosition).getIdcat();

        Bundle bundle = new Bundle();
        bundle.putString( "id", categoryId );
        Log.e("12345!!!", "openRingtonesCategoryDetails: "+categoryId );
        bundle.putString( "category", categoryName );
        bundle.putBoolean( "isCategory", true );

        //navigate to ringtones category details fragment with all the necessary data
        navController.navigate( R.id.nav_ringtones_category_details, bundle );
    }

    private void setTopCategories()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( getContext(),
                RecyclerView.HORIZONTAL, false );

        rvTopCategories.setLayoutManager( linearLayoutManager );

        // The adapter starts empty; the observer in loadTopCategories fills it once the top audio
        // request returns.
        topCategoriesAdapter = new TopCategoriesAdapter( getContext(), new ArrayList<CategoryModel>(),"audio" );

        topCategoriesAdapter.setClickListener(new TopCategoriesAdapter.TopCategoriesItemClickListener() {
            @Override
            public void onItemClick(int theCategoryPosition) {
                openRingtonesCategoryDetails(theCategoryPosition, false);
            }
        });
        rvTopCategories.setAdapter( topCategoriesAdapter );

        loadTopCategories();
    }

    private void loadTopCategories()
    {
        // Observed with the fragment as owner; any earlier observer is removed first, so each call
        // from checkConnection leaves exactly one observer.
        if (topCategoriesData != null) topCategoriesData.removeObservers(this);
        // Must be fetched again on each call. The view model may have swapped in a new LiveData
        // when the previous one was empty, and observing the old one would never see the reload.
        topCategoriesData = mViewModel.getTopAudioCategoriesData();

        if (getActivity() != null){
            topCategoriesData.observe(this, new Observer<List<CategoryModel>>() {
                @Override
                public void onChanged(List<CategoryModel> categoryModels) {
                    topCategoriesAdapter.update(categoryModels);
                }
            });
        }
    }

    private void setAllCategories()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( getContext(),
                RecyclerView.VERTICAL, false );

        rvAllCategories.setLayoutManager( linearLayoutManager );

        allCategoriesAdapter = new AllCategoriesAdapter(getContext(), new ArrayList<CategoryModel>(), "audio");

        allCategoriesAdapter.setClickListener(new AllCategoriesAdapter.AllCategoriesItemClickListener() {
            @Override
            public void onItemClick(int theCategoryPosition) {
                openRingtonesCategoryDetails( theCategoryPosition, true );
            }
        });

        rvAllCategories.setAdapter( allCategoriesAdapter );

        loadAllCategories();
    }

    private void loadAllCategories()
    {
        // Any Throwable from fetching or observing is swallowed, which leaves the list as it was.
        try
            {

                if (allCategoriesData != null) allCategoriesData.removeObservers(this);
                allCategoriesData = mViewModel.getAudioCategoriesData();
                // Fragment-owned observer, as in loadTopCategories.
                if (getActivity() != null){
                    allCategoriesData.observe(this, new Observer<List<CategoryModel>>() {
                        @Override
                        public void onChanged(List<CategoryModel> categoryModels) {
                            // guards against a fragment that is already detached
                            if (getContext() != null && getContext().getResources() != null && getContext().getResources().getDisplayMetrics() != null){
                                // Converts 70 dp to pixels (the cast to int truncates), then
                                // reserves one row per category plus two. Example: density 2.0
                                // gives 140.5, which becomes 140 px, and 10 categories make the
                                // list 140 × 12 = 1680 px tall.
                                int pixelHeight = (int) (getContext().getResources().getDisplayMetrics().density * 70F + 0.5F);
                                rvAllCategories.getLayoutParams().height = pixelHeight * (categoryModels.size() + 2);
                                allCategoriesAdapter.update(categoryModels);
                            }

                        }
                    });
                }
            }
            catch ( Throwable theThrowable ){}
    }

    /**
     * Returns the integers 0 through 6.
     */
    private List<Integer> getTestData()
    {
        List<Integer> testList = new ArrayList<>();
        for ( int i = 0; i < 7; i++ )
        {
            testList.add(i);
        }

        return testList;
    }

    /**
     * Fixed list of 24 category keys.
     */
    private String[] getAllCategoriesData()
    {
        return new String[] { "animals", "bollywood", "classical", "funny", "country", "contact",
                      "electro", "entertainment", "games", "hiphop", "holiday", "jazz",
                      "latino", "message", "impersonations", "pop", "soul", "reggae", "religious",
                      "rock", "quotes_sayings", "sound_effects", "other", "global"};
    }

    /**
     * Fixed list of nine top category keys, each of which also appears in getAllCategoriesData.
     */
    private String[] getTopCategoriesData()
    {
        return new String[] { "classical", "funny", "country", "entertainment", "games", "hiphop",
                      "holiday", "jazz", "latino" };
    }

    private void setFragmentNavigation()
    {
        for ( int i = 0; i < fragmentNavItems.size(); i++)
        {
            // Index 2, the third item, gets no listener, so tapping it does nothing; the other
            // three items navigate.
            if (i != (int) 2 ){
                fragmentNavItems.get( i ).setOnClickListener( getFragmentNavigationItemListener( i ) );
            }
        }
    }

    private View.OnClickListener getFragmentNavigationItemListener( final int theNavigationPosition )
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View theView)
            {
                // Both the event tag and the log line use the position; for example, position 3
                // gives tab_1_3.
                setFlurryEvent(null, "tab_1_"+theNavigationPosition);

                Log.e("Flurry_Log_test_123", "tab_1_"+theNavigationPosition );
                Bundle bundle = new Bundle();
                bundle.putInt("position",theNavigationPosition);
                // The position goes into the bundle under the key position for the ringtones
                // destination.
                navController.navigate(R.id.nav_ringtones,bundle);
            }
        };
    }

    private void setActionBar()
    {
        Toolbar toolbar = getActivity().findViewById( R.id.toolbar );
        toolbar.setBackgroundColor( getResources().
                getColor( MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor) ) );

        LinearLayout searchContainer = toolbar.findViewById( R.id.search_bar );
        searchContainer.setVisibility( View.VISIBLE );
    }


    /**
     * After each call exactly one of the two views is visible.
     */
    private void showNoInternet(boolean isNoInternet) {

        if (isNoInternet){
            noInternetView.setVisibility(View.VISIBLE);
            ringtoneView.setVisibility(View.GONE);
            Log.e("showInternet!!!", "showNoInternet: true" );
        }
        else {
            noInternetView.setVisibility(View.GONE);
            ringtoneView.setVisibility(View.VISIBLE);
            Log.e("showInternet!!!", "showNoInternet: false" );
        }
    }

    private void autoRefresh(){

        // Owned by the fragment's view, so it stops when the view is destroyed.
        autoConnection = 0;
        MainActivity.connectionFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isConnected) {
                if (isConnected && autoConnection > 0){
                    Log.e("observer!!!123", "home onChanged: " + isConnected );

                    retry();
                }

                autoConnection++;

            }
        });
    }

    private void setRetry() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    private void retry(){
        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);

        // The Handler is created on the main thread, so the delayed block runs there and can touch
        // the views.
        final Handler handler = new Handler();
        // The progress bar shows for 2000 ms; then the retry button comes back and the connection
        // is checked again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryButton.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);

                checkConnection();
            }
        }, 2000);
    }

    /**
     * The reloads call the getters again, which start new requests only for lists that are still
     * empty. Re-observing a cached list delivers its current value to the adapter again.
     */
    private void checkConnection(){
        if (isInternetConnection(getContext()) ){
            loadTopCategories();
            loadAllCategories();
            showNoInternet(false);

        }
        else {
            showNoInternet( true );
        }
    }
}
