/*
 * Builds the wallpaper categories screen: a horizontal list of top categories and a vertical list
 * of all categories, each fed by LiveData from a CategoryViewModel shared at activity scope.
 * onCreateView finds the views first, then styles the host activity's toolbar, status bar and top
 * navigation, wires the tab row and both lists, and finally sets up retry. Tapping a category
 * reads the clicked entry from the matching LiveData value and opens the wallpapers preview with
 * its id and name. With no connection a no-internet panel replaces the content; a retry, from the
 * button or from the activity's connection flag turning true, waits two seconds, rechecks and
 * reloads both lists.
 */
package com.belnoro.ringtones.ui.wallpapers;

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

import androidx.appcompat.app.AppCompatActivity;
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
import com.belnoro.ringtones.ui.ringtones.CategoryViewModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WallpapersCategoriesFragment extends BaseFragment {

    private CategoryViewModel mViewModel;
    private RecyclerView rvTopCategories, rvAllCategories;
    private TopCategoriesAdapter topCategoriesAdapter;
    private AllCategoriesAdapter allCategoriesAdapter;
    private List<LinearLayout> fragmentNavItems;
    private LiveData<List<CategoryModel>> topCategoriesData;
    private LiveData<List<CategoryModel>> allCategoriesData;
    private LinearLayout topNavigation;
    private NavController navController;
    private LinearLayout noInternetView;
    private ScrollView wallpaperCategoriesView;
    private TextView retryButton;
    private ProgressBar retryProgress;

    /**
     * Counts emissions of the activity's connection flag seen by autoRefresh; it is reset to 0 in
     * onCreateView, so the first emission after each new view, which only reports the current
     * state, never triggers a retry.
     */
    private int autoConnection = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallpapers_categories, container, false);
        // The ViewModel is scoped to the activity, so a recreated view gets the same instance and
        // its data; getActivity must be non-null here.
        mViewModel = ViewModelProviders.of(getActivity()).get(CategoryViewModel.class);
        mViewModel.initializePersonalisationViewModel(getActivity());
        autoConnection = 0;
        // Views must be found before any of the set* calls below, since each of them reads these
        // fields.
        initializeFragment(view);
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        // These calls recolor and show views that belong to the activity, not to this fragment, so
        // they must run on every view creation to restyle the shared chrome for this screen.
        setActionBar();
        setTopNavigation();
        setFragmentNavigation();
        setTopCategories();
        setAllCategories();
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.upload_button_wallpapers_color));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor));
        unlockDrawer();
        // The retry listener and connection observer are set before the offline check, so the
        // panel it may show already has a working retry path.
        setRetry();
        autoRefresh();
        // Both lists were already requested above, so only the offline case needs handling here.
        if (!isInternetConnection(getContext()))
            showNoInternet(true);
        return view;
    }


    private void initializeFragment(View view) {

        fragmentNavItems = new ArrayList<>();
        // top_navigation and the nav controller belong to the activity, so they are looked up
        // through getActivity rather than the inflated view; setTopNavigation checks topNavigation
        // for null.
        topNavigation = (LinearLayout) getActivity().findViewById(R.id.top_navigation);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // Order matters: each item's list index is the tab position passed on navigation and the
        // index that setFragmentNavigation skips (2).
        fragmentNavItems.add((LinearLayout) view.findViewById(R.id.fragment_navigation_item_1));
        fragmentNavItems.add((LinearLayout) view.findViewById(R.id.fragment_navigation_item_2));
        fragmentNavItems.add((LinearLayout) view.findViewById(R.id.fragment_navigation_item_3));
        fragmentNavItems.add((LinearLayout) view.findViewById(R.id.fragment_navigation_item_4));
        rvTopCategories = (RecyclerView) view.findViewById(R.id.rv_wallpapers_top_categories);
        rvAllCategories = (RecyclerView) view.findViewById(R.id.rv_wallpapers_all_categories);
        wallpaperCategoriesView = view.findViewById(R.id.wallpaper_categories_view);
        noInternetView = view.findViewById(R.id.no_internet_view);
        retryButton = view.findViewById(R.id.no_internet_retry);
        retryProgress = view.findViewById(R.id.retry_progress);

    }

    private void setActionBar() {

        //set actionbar elements color while we are on this fragment
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The search bar sits inside the activity toolbar and is made visible while this screen is
        // shown.
        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        // The value from getAttributeColor is passed to getColor, so it is used as a color
        // resource id, not a color value.
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor)));
        searchBar.setVisibility(View.VISIBLE);

    }

    private void setTopNavigation() {

        if (topNavigation != null) {

            topNavigation.setVisibility(View.VISIBLE);
            topNavigation.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor)));

        }

    }

    private void setFragmentNavigation() {

        // item 2 is the current tab and gets no listener
        for (int i = 0; i < fragmentNavItems.size(); i++) {

            if (i != 2) {

                final int position = i;
                fragmentNavItems.get(i).setOnClickListener(getFragmentNavigationItemListener(position));

            }

        }

    }


    private void setTopCategories() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTopCategories.setLayoutManager(layoutManager);
        // Starts empty; loadTopCategories fills it through adapter.update once the LiveData emits.
        topCategoriesAdapter = new TopCategoriesAdapter(getContext(), new ArrayList<>(), "image");
        topCategoriesAdapter.setClickListener(new TopCategoriesAdapter.TopCategoriesItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // false makes openWallpapersPreview read the top categories data, matching the
                // list this adapter shows.
                openWallpapersPreview(position, false);
            }


        });
        rvTopCategories.setAdapter(topCategoriesAdapter);
        loadTopCategories();

    }

    private void openWallpapersPreview(int position, boolean allCategories) {

        // position indexes the LiveData value directly, so it must match the list the adapter was
        // last given; a null value makes the get call throw NullPointerException.
        List<CategoryModel> data = allCategories ? allCategoriesData.getValue() : topCategoriesData.getValue();
        String category = data.get(position).getIdcat();
        String name = data.get(position).getCati();
        String id = "" + category;
        Bundle bundle = new Bundle();
        bundle.putString("category", id);
        bundle.putBoolean("isCategory", true);
        bundle.putString("name", name);
        // The preview destination receives the category id under "category", the display name
        // under "name" and isCategory as true.
        navController.navigate(R.id.nav_wallpapers_preview, bundle);

    }

    private void loadTopCategories() {

        if (topCategoriesData != null)
            topCategoriesData.removeObservers(this);
        // Replaces the field with whatever LiveData the ViewModel returns; openWallpapersPreview
        // reads clicks from this same field.
        topCategoriesData = mViewModel.getTopImageCategoriesData();
        // The fragment is the lifecycle owner here, as the retry may run after its view is gone;
        // any earlier observer is removed first, so each call leaves exactly one.
        topCategoriesData.observe(this, new Observer<List<CategoryModel>>() {
            @Override
            public void onChanged(List<CategoryModel> categoryModels) {
                // Each emission replaces the adapter's items with the new list.
                topCategoriesAdapter.update(categoryModels);
            }
        });

    }

    private void setAllCategories() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAllCategories.setLayoutManager(layoutManager);
        allCategoriesAdapter = new AllCategoriesAdapter(getContext(), new ArrayList<>(), "image");
        allCategoriesAdapter.setClickListener(new AllCategoriesAdapter.AllCategoriesItemClickListener() {
            @Override
            public void onItemClick(int position) {

                openWallpapersPreview(position, true);

            }

        });
        rvAllCategories.setAdapter(allCategoriesAdapter);
        // Filling the list is left to loadAllCategories, which checkConnection also calls on
        // retry.
        loadAllCategories();

    }

    private void loadAllCategories() {
        // Any Throwable while swapping or observing is caught and dropped, so a failure here never
        // reaches onCreateView or the retry callback.
        try {
            if (allCategoriesData != null)
                allCategoriesData.removeObservers(this);
            allCategoriesData = mViewModel.getImageCategoriesData();
            allCategoriesData.observe(this, new Observer<List<CategoryModel>>() {
                @Override
                public void onChanged(List<CategoryModel> categoryModels) {
                    // getContext is null once the fragment is detached; the resize and update are
                    // then skipped.
                    if (getContext() != null) {
                        // 70dp per row, plus two extra rows
                        int size = (int) (70 * getContext().getResources().getDisplayMetrics().density + 0.5f);
                        // Example: at density 2.0, size = (int)(140 + 0.5) = 140 px, and 10
                        // categories give 140 * 12 = 1680 px. The +0.5f rounds to the nearest
                        // pixel, and the height is written into the existing LayoutParams.
                        rvAllCategories.getLayoutParams().height = size * (allCategoriesData.getValue().size() + 2);
                        allCategoriesAdapter.update(categoryModels);
                    }
                }
            });
        } catch(Throwable e) {

        }
    }

    private String[] getAllCategoriesData() {

        String[] data = {"animals", "art", "anime", "bollywood", "cars", "design", "entertainment", "funny",
                "games", "holiday", "love", "music", "nature", "people", "quotes_sayings", "spiritual", "sport",
        "tech"};
        return data;

    }

    private String[] getTopCategoriesData() {

        String[] data = {"animals", "art", "cars", "design", "funny", "games",
                "holiday", "love", "music", "nature", "sport"};

        return data;

    }

    /**
     * position is captured per item; a tap logs the event "tab_2_" plus the position and navigates
     * to the wallpapers destination with it, so item 0 sends position 0.
     */
    private View.OnClickListener getFragmentNavigationItemListener(final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFlurryEvent(null, "tab_2_" + position);
                Log.e("Flurry_Log_test_123", "tab_2_" + position);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                navController.navigate(R.id.nav_wallpapers, bundle);

            }
        };
    }

    /**
     * true shows the no-internet panel and hides the categories scroll view, false does the
     * reverse, so exactly one of the two is visible after each call.
     */
    private void showNoInternet(boolean b) {

        if (b) {
            noInternetView.setVisibility(View.VISIBLE);
            wallpaperCategoriesView.setVisibility(View.GONE);
            Log.e("showInternet!!!", "showNoInternet: true");

        } else {
            noInternetView.setVisibility(View.GONE);
            wallpaperCategoriesView.setVisibility(View.VISIBLE);
            Log.e("showInternet!!!", "showNoInternet: false");
        }

    }

    private void autoRefresh() {

        // the first emission is the current state; only later changes trigger a retry
        MainActivity.connectionFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Example: emissions false then true give counts 0 and 1, so only the second one
                // retries; the count rises on every emission, true or false.
                if (aBoolean && autoConnection > 0) {

                    Log.e("observer!!!123", "home onChanged w: " + aBoolean + " autoconection: " + autoConnection);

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

    /**
     * Hides the button and shows the spinner for 2000 ms, then restores them and checks the
     * connection; calling it again before the delay ends queues another check.
     */
    private void retry() {

        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);
        // The Handler binds to the calling thread's looper; both callers run on the main thread,
        // so the runnable updates views there.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                retryButton.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);
                checkConnection();
            }
        };

        handler.postDelayed(runnable, 2000);

    }

    private void checkConnection() {

        // When online, both lists are fetched again before the content is revealed; otherwise the
        // panel stays up. With a null context isInternetConnection returns true, so this branch is
        // taken.
        if (isInternetConnection(getContext())) {
            loadTopCategories();
            loadAllCategories();
            showNoInternet(false);
        } else {
            showNoInternet(true);
        }

    }

}
