/*
 * Runs a search screen whose query comes from a text field in the activity's toolbar rather than
 * from this fragment's own layout. onCreateView gets the activity-scoped view model, looks up the
 * views, hides the top bar, then registers an observer and a text watcher. Every change to the
 * query starts a new search, and each result list is split into wallpapers and ringtones, with a
 * count shown for each. Tapping either count row writes that group as JSON to a cache file and
 * navigates to a preview or details screen, with the query in the arguments. onDestroyView
 * detaches the watcher and shows the top bar again.
 */
package com.belnoro.ringtones.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.belnoro.ringtones.utils.CashJsonFileUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    EditText searchText;
    RingtonesViewModel viewModel;
    private LiveData<List<MediaModel>> searchData;
    private NavController navController;
    private LinearLayout topNavigation;
    private TextView searchWallpapersCount, getSearchRingtonesCount;
    private LinearLayout searchWallpapersItem, getSearchRingtonesItem;
    private List<MediaModel> searchRingtonesData = new ArrayList<>(), searchWallpapersData = new ArrayList<>();
    private Toolbar toolbar;
    private SearchInterface searchInterface;

    /**
     * Each keystroke searches with the whole current text, not just the changed part, so typing
     * "rain" calls loadSearchData with "r", "ra", "rai" and then "rain". Results arrive through
     * the observer set up in setSearch, not here.
     */
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchWords = String.valueOf(s);
            viewModel.loadSearchData(searchWords);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping the model to the activity lets other fragments of the same activity share the
        // search results, and the results outlive this fragment's view.
        viewModel = ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);
        viewModel.initializeHomeViewModel(getContext());
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // initializeFragment must run first, because setTopNavigation, setSearch and
        // setOpenDetails all use the fields it fills. setSearch registers the observer before it
        // adds the watcher.
        initializeFragment(view);
        setActionBar();
        hideUploadButton();
        setTopNavigation();
        setSearch();
        setOpenDetails();
        lockDrawer();
        return view;
    }

    /**
     * The cast requires the host to be an AppCompatActivity. The search bar sits inside the
     * activity's toolbar, so it is made visible there.
     */
    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        LinearLayout linearLayout = toolbar.findViewById(R.id.search_bar);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both handlers pass their list to the next screen through a cache file named
     * "searchWallpapers" or "searchRingtones", not through the Bundle. A failed write is only
     * printed, so navigation still happens.
     */
    private void setOpenDetails() {
        searchWallpapersItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String json = new Gson().toJson(searchWallpapersData);
                try {
                    CashJsonFileUtils cashJsonFileUtils = new CashJsonFileUtils(getContext());
                    cashJsonFileUtils.createJsonFileData("searchWallpapers", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The wallpaper preview opens at position 0 and is flagged as a search, not a
                // category. The query is sent as the name.
                Bundle bundle = new Bundle();
                bundle.putString("category", "recommended_wallpapers");
                bundle.putString("name", searchText.getText().toString());
                bundle.putBoolean("isCategory", false);
                bundle.putBoolean("search", true);
                bundle.putInt("position", 0);
                hideKeyboard();
                searchText.clearFocus();
                navController.navigate(R.id.nav_wallpapers_preview, bundle);
            }
        });

        getSearchRingtonesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String json = new Gson().toJson(searchRingtonesData);
                try {
                    CashJsonFileUtils cashJsonFileUtils = new CashJsonFileUtils(getContext());
                    cashJsonFileUtils.createJsonFileData("searchRingtones", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                // For ringtones, the query itself is passed as the category value, along with the
                // search flag.
                bundle.putString("category", searchText.getText().toString());
                bundle.putBoolean("search", true);
                hideKeyboard();
                searchText.clearFocus();
                navController.navigate(R.id.action_nav_ringtones_category_details, bundle);
            }
        });
    }

    /**
     * The keyboard is hidden only if some view in the activity has focus, since its window token
     * is needed. With nothing focused, the call is skipped.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the activity's top navigation and its top_bar while searching, and sets the
     * navigation's background from the theme attribute. It does nothing if the activity layout has
     * no top_navigation view.
     */
    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
            LinearLayout linearLayoutWrapper = topNavigation.findViewById(R.id.top_bar);
            linearLayoutWrapper.setVisibility(View.GONE);
            int backgroundColor = MainActivity.getAttributeColor(getContext(), R.attr.backgroundColor);
            topNavigation.setBackgroundColor(getResources().getColor(backgroundColor));
        }
    }

    /**
     * The toolbar, search field and top navigation belong to the activity's layout, so they are
     * found through getActivity(). The count labels and clickable rows come from the inflated
     * fragment view.
     */
    private void initializeFragment(View view) {
        toolbar = getActivity().findViewById(R.id.toolbar);
        searchText = toolbar.findViewById(R.id.search_text);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        searchWallpapersCount = view.findViewById(R.id.search_wallpapers_count);
        getSearchRingtonesCount = view.findViewById(R.id.search_ringtones_count);
        searchWallpapersItem = view.findViewById(R.id.search_wallpapers_item);
        getSearchRingtonesItem = view.findViewById(R.id.search_ringtones_item);
    }

    private void setSearch() {
        searchData = viewModel.getSearchData();
        // Observing with the view lifecycle owner ties updates to this view, so they stop once the
        // view is destroyed.
        searchData.observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                // Both lists are rebuilt on each emission, so the click handlers always serialize
                // the latest split. Before the first emission they are empty.
                searchWallpapersData = new ArrayList<>();
                searchRingtonesData = new ArrayList<>();
                // "i" marks image media (wallpapers), anything else counts as a ringtone
                for (MediaModel mediaModel : mediaModels) {
                    // getMedia_type() must not be null here, or equals throws a
                    // NullPointerException.
                    if (mediaModel.getMedia_type().equals("i")) {
                        searchWallpapersData.add(mediaModel);
                    } else {
                        searchRingtonesData.add(mediaModel);
                    }
                }
                // Counts are shown as plain numbers. For example, 8 results with 3 of type "i"
                // show "3" for wallpapers and "5" for ringtones.
                searchWallpapersCount.setText(String.valueOf(searchWallpapersData.size()));
                getSearchRingtonesCount.setText(String.valueOf(searchRingtonesData.size()));
            }
        });

        // Searches once with whatever text the toolbar field already holds, because the watcher
        // only reacts to changes made later.
        viewModel.loadSearchData(searchText.getText().toString());
        searchText.addTextChangedListener(textWatcher);
    }


    @Override
    public void onDestroyView() {
        // Removing the watcher stops later typing in the shared toolbar field from calling into
        // this fragment. top_bar, which setTopNavigation hid, is shown again below.
        super.onDestroyView();
        hideKeyboard();
        searchText.clearFocus();
        searchText.removeTextChangedListener(textWatcher);
        if (searchData != null) {
            searchData.removeObservers(getActivity());
        }

        LinearLayout linearLayoutWrapper = topNavigation.findViewById(R.id.top_bar);
        linearLayoutWrapper.setVisibility(View.VISIBLE);

    }

    /**
     * The host activity must implement SearchInterface. If it does not, attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        try {
            searchInterface = (SearchInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SearchInterface");
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchInterface.setSearchListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds a one-shot watcher: the first text change navigates to the search destination, then the
     * watcher removes itself so later changes do not navigate again.
     */
    private void setListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                navController.navigate(R.id.action_nav_search);
                searchText.removeTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
