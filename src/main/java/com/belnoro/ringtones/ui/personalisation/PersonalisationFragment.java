/*
 * Runs the topic selection screen: the user picks at least five categories from a grid, and on
 * "next" the choices are saved and the app moves to home. The grid is filled when the view model's
 * personalization LiveData delivers; clicks toggle a position in the selectred list and the
 * selectedPerson map, and checkComplete enables the button. With the "change" argument, the screen
 * shows a different description and a visible action bar, and marks the topics saved earlier once
 * the grid data arrives. onCreateView's call order matters: the views are looked up before
 * setCurrentState uses them, and change is set before setActionBar reads it.
 */
package com.belnoro.ringtones.ui.personalisation;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.PersonalisationAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.network.PersonalizationModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalisationFragment extends BaseFragment {

    private NavController navController;
    private LinearLayout topNavigation;
    private GridView gridview;
    private Button next;
    private ProgressBar progressBar;
    private StateData stateData;
    private TextView description;

    /**
     * Grid positions currently selected; its size is compared with minSelect to enable the next
     * button.
     */
    private List<Integer> selectred;
    private int minSelect;
    private int selectedCategoryNum;
    private PersonalisationAdapter adapter;

    private boolean change = false;

    private PersonalisationViewModel mViewModeel;

    /**
     * Maps each selected grid position to the Personalisation built from its data; its values are
     * what savePersonalization stores.
     */
    HashMap<Integer, Personalisation> selectedPerson = new HashMap<>();

    private LiveData<List<PersonalizationModel>> personalizationData;

    private String[] personalisationCategories = {"personalisation_animals",
            "personalisation_bollywood",
            "personalisation_art",
            "personalisation_entertainment",
            "personalisation_anime",
            "personalisation_funny",
            "personalisation_holidays",
            "personalisation_games",
            "personalisation_spiritual",
            "personalisation_love",
            "personalisation_people",
            "personalisation_cars",
            "personalisation_nature",
            "personalisation_classic",
            "personalisation_sport",
            "personalisation_rock",
            "personalisation_tech",
            "personalisation_country",
            "personalisation_designs",
            "personalisation_electro",
            "personalisation_logos",
            "personalisation_hip_hop",
            "personalisation_sound_effects",
            "personalisation_jazz_music",
            "personalisation_latino",
            "personalisation_pop_music",
            "personalisation_r_b",
            "personalisation_reggae", };

    // Inflate fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity and outlives this view.
        mViewModeel = ViewModelProviders.of(getActivity()).get(PersonalisationViewModel.class);
        mViewModeel.initializePersonalisationViewModel(getActivity());

        View view = inflater.inflate(R.layout.fragment_personalisation, container, false);

        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.backgroundColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.backgroundColor));

        initializeFragment(view);

        // Must run before setActionBar, which reads change to decide whether to hide the action
        // bar.
        setCurrentState();

        setActionBar();
        setTopNavigation();
        setPersonalisationCategories();

        setNextButton();

        hideUploadButton();

        lockDrawer();

        setFlurryEvent(null, "personalisation");

        return view;
    }


    private void setCurrentState() {
        if (getArguments() != null) {
            // change is false when there are no arguments or the key is missing, which means the
            // first-time topic setup.
            change = getArguments().getBoolean("change", false);

            if (change) {
                setChangeView();
            }
        }
    }

    private void setChangeView() {
        description.setText(getResources().getString(R.string.change_your_topics));
    }



    private void setTitle(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
        }

    }

    private void setActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.backgroundColor)));

        LinearLayout toolbarSearchBar = toolbar.findViewById(R.id.search_bar);

        toolbarSearchBar.setVisibility(View.GONE);

        ActionBar actionBarHome = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBarHome != null) {
            // The span covers the whole title, so all of it takes the theme's text colour.
            Spannable titleText = new SpannableString(getResources().getString(R.string.topics));

            titleText.setSpan(new ForegroundColorSpan(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.text_color))), 0, titleText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            actionBarHome.setTitle(titleText);

            // Show title
            actionBarHome.setDisplayShowTitleEnabled(true);

            // Show back button
            actionBarHome.setDisplayHomeAsUpEnabled(true);


            // The back arrow is tinted with the same text colour so it matches the title.
            Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.text_color)), PorterDuff.Mode.SRC_ATOP);
            actionBarHome.setHomeAsUpIndicator(upArrow);

            // On first-time setup the action bar is hidden, so the back arrow and title appear
            // only in change mode.
            if (!change) {
                actionBarHome.hide();
            }
        }

    }

    private void setTopNavigation() {
        if (topNavigation != null) {
            // Hidden here and shown again in onDestroyView.
            topNavigation.setVisibility(View.GONE);

            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            topBar.setVisibility(View.GONE);
        }
    }

    // initialize fragment elements
    private void initializeFragment(View view) {
        stateData = new StateData(getContext());
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        gridview = view.findViewById(R.id.personalisation_grid_view);
        next = view.findViewById(R.id.personalisation_next_button);
        progressBar = view.findViewById(R.id.personalization_progress_bar);
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        description = view.findViewById(R.id.personalization_description);

        selectred = new ArrayList<>();
        // At least 5 topics must be selected before next is enabled.
        minSelect = 5;
        selectedCategoryNum = 0;
    }



    private void setPersonalisationCategories() {

        // The adapter starts empty; loadPersonalizationData fills it once data arrives, and until
        // then the progress bar is shown.
        adapter = new PersonalisationAdapter(getContext(), new ArrayList<PersonalizationModel>());
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Clicking a selected position deselects it; addInSelectedList handles both
                // directions.
                addInSelectedList(position);
                Log.e("!!!!!!!!!!!!", "onItemClick:" + position + "   ---: " + id);
                Log.e("!!!!!!!!!!!!", "personalization data:" + personalizationData.getValue().get(position).getPersonalizacija());

            }
        });

        loadPersonalizationData();

    }

    private void loadPersonalizationData(){

        // personalizationData keeps the full delivered list; the click handler and
        // addInSelectedList look items up in it by grid position.
        personalizationData = mViewModeel.getPersonalizationData();
        // Observed with the view lifecycle owner, so this observer is tied to this view's
        // lifecycle, not to the activity's.
        personalizationData.observe(getViewLifecycleOwner(), new Observer<List<PersonalizationModel>>() {
            @Override
            public void onChanged(List<PersonalizationModel> personalizationModels) {

                // Entries after the first one with an empty name are not shown
                for (int i = 0; i < personalizationModels.size(); i++){
                    if(personalizationModels.get(i).getPersonalizacija().equals("")){
                        // Only the local variable is cut down. For names "Pop", "Rock", "",
                        // "Jazz", the grid gets the first two, while
                        // personalizationData.getValue() still holds all four, and its first two
                        // entries line up with the grid positions.
                        personalizationModels = personalizationModels.subList(0, i);
                        break;
                    }
                }

                adapter.updateGategories(personalizationModels);
                progressBar.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);

                if(change){
                    // Previous choices can only be matched after the grid data is present, so this
                    // runs inside this observer.
                    selectOldInterests();
                }

            }
        });
    }

    private void selectOldInterests(){
        final LiveData personalisationList = mViewModeel.getPersonalization();
        // Each saved topic is matched by name against the loaded list, and each match is selected
        // at its position. Observers are removed after the first delivery, so later database
        // changes do not select anything again.
        personalisationList.observe(getActivity(), new Observer<List<Personalisation>>() {
            @Override
            public void onChanged(List<Personalisation> personalisations) {
                for(Personalisation person: personalisations){
                    for (int i = 0; i < personalizationData.getValue().size(); i++) {
                        if (person.getPersonalizacija().equals(personalizationData.getValue().get(i).getPersonalizacija())) {
                            addInSelectedList(i);
                        }
                    }
                }
                personalisationList.removeObservers(getActivity());
                Log.e("@@@@@@@@@@", "onChanged: " );


            }
        });

    }



    private void setNextButton() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only after checkComplete, so at least minSelect topics are
                // selected when this runs.
                navController.navigate(R.id.action_nav_login_to_nav_home);
                savePersonalization();
                setTopNavSelectedPosition(R.id.action_nav_to_home);
                setCurrentTabSelectedPosition(0);
                // On the first run, the first-run flag is cleared before proUpgrade is called. Any
                // Throwable from this block is caught and discarded, so the click handler still
                // returns normally.
                try {
                    if(stateData.isFirstRun()){
                        stateData.setFirstRun(false);
                        proUpgrade();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    private void savePersonalization(){
        List<Personalisation> personalizationList = new ArrayList<>();

        // HashMap iteration order is not defined, so the saved list is not in grid order.
        for(Map.Entry<Integer, Personalisation> personalization : selectedPerson.entrySet()){
            personalizationList.add(personalization.getValue());
        }

        // The stored topics are deleted before the new ones are added, so the saved set is
        // replaced, not merged.
        mViewModeel.deletePersonalisation();
        mViewModeel.addPersonalisation(personalizationList);
        stateData.setPersonalization(true);
    }

    private void checkComplete() {

        // Example: with 4 selected, the button is grey and disabled; the fifth selection turns it
        // white and enables it.
        if (selectred.size()>= minSelect) {
            next.setBackgroundResource(R.drawable.button_next);
            next.setTextColor(getResources().getColor(R.color.colorWhite));
            next.setEnabled(true);
        } else {
            next.setBackgroundResource(R.drawable.button);
            next.setTextColor(getResources().getColor(R.color.colorGrey));
            next.setEnabled(false);
        }

    }

    private void addInSelectedList(final int position) {

        // isInTheList also removes the position and deselects it when it is found, so this branch
        // only has to drop the map entry.
        if (!isInTheList(position)) {
            selectred.add(position);
            adapter.update(position, true);
            // The Personalisation copies the name, the image and the i1–i3 and a1–a3 fields of the
            // item at this grid position.
            PersonalizationModel personData = personalizationData.getValue().get(position);
            Personalisation personalisation = new Personalisation(personData.getPersonalizacija(), personData.getPersslika(), personData.getI1(), personData.getI2(), personData.getI3(),
                    personData.getA1(), personData.getA2(), personData.getA3());
            selectedPerson.put(position,personalisation);
        } else {
            selectedPerson.remove(position);
        }
        checkComplete();
    }

    // check if category is in the selected list; if so, remove it and deselect it
    private boolean isInTheList(int position) {
        // Integer elements are unboxed for ==, so values are compared, not references.
        for(int i = 0; i< selectred.size(); i++){
            if(selectred.get(i)==position){
                selectred.remove(i);
                adapter.update(position, false);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the top navigation and top bar again, undoing what setTopNavigation hid.
        topNavigation.setVisibility(View.VISIBLE);
        LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
        topBar.setVisibility(View.VISIBLE);
        Log.e("personDestroy", "onDestroyView: " );
    }

}
