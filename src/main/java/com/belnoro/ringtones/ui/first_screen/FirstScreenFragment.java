/*
 * Drives the app's start screen. onCreateView binds the views, wires the continue button, the
 * retry link and the policy text, then checks connectivity. When online and personalization is not
 * yet saved, it fetches personalization items from the activity-scoped PersonalisationViewModel
 * and preloads every image, keeping a spinner up until each load has finished or failed; otherwise
 * it shows the spinner for a fixed delay. A sign-in chain runs from login through the credential
 * request, signIn, firebaseAuthWithGoogle and handleSignInResult to getUser. getUser stores the
 * user in StateData and goes home, or falls back to the registration, login or personalization
 * screens when a step fails.
 */
package com.belnoro.ringtones.ui.first_screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.PersonalizationModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.network.UserModel;
import com.belnoro.ringtones.ui.personalisation.PersonalisationViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class FirstScreenFragment extends BaseFragment {
    private FirebaseAuth mAuth;
    private CredentialManager credentialManager;

    private static final String TAG = "LoginActivity";
    private Button continueButton;
    private NavController navController;
    private TextView privacyPolicy;
    private ConstraintLayout loading;
    private TextView noConnection1, noConnection2, noConnection3;
    private ProgressBar noConnectionProgressBar, loadingProgressBar;
    /**
     * Set on each retry tap so the delayed recheck posted by setRetry can be reached through these
     * fields.
     */
    private Handler handler;
    private Runnable runnable;
    private FirstScreenViewModel firstScreenViewModel;
    private StateData stateData;
    private PersonalisationViewModel personalisationViewModel;
    /**
     * Number of image loads from the current loadImages call that have ended, counting successes
     * and errors alike; compared with the list size to know when all are done.
     */
    int loaded = 0;
    /**
     * Guards loaded, because the Picasso callbacks update it and test it as one step.
     */
    private final Object lock = new Object();
    /**
     * Time when onCreateView ran, used by loadImages to decide whether the loading screen has been
     * shown long enough.
     */
    private long lastTime = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_first_screen, container,
                    false);
            firstScreenViewModel =
                    ViewModelProviders.of(this).get(FirstScreenViewModel.class);

            // Stamp the start before any loading begins so the elapsed-time check in loadImages
            // measures from screen creation.
            lastTime = System.currentTimeMillis();

            // Scoped to the activity rather than this fragment, so the fetched personalization
            // data is shared with other fragments of the same activity.
            personalisationViewModel = ViewModelProviders.of(getActivity()).get(PersonalisationViewModel.class);
            personalisationViewModel.initializePersonalisationViewModel(getActivity());
            personalisationViewModel.setTest(true);

            MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.backgroundColor));
            // Must run first: setButtons, setRetry, checkConnection and setForTablet all read the
            // view fields and StateData that it assigns.
            initializeFragment(root);
            setButtons();
            hideUploadButton();
            setRetry();
            checkConnection();
            lockDrawer();
            setForTablet();
            return root;
    }

    /**
     * On tablets the continue button takes half the screen width; for example, a 1600 px wide
     * display gives an 800 px button.
     */
    private void setForTablet(){
        if(MainActivity.isTablet(getContext())){
            float screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            continueButton.getLayoutParams().width = (int) (screenWidth / 2.0f);
        }
    }

    private void initializeFragment(View root){

        // Source of the persisted flags (personalization done, logged in) that decide loading and
        // navigation throughout this class.
        stateData = new StateData(getContext());

        continueButton = root.findViewById(R.id.continue_button);
        navController = NavHostFragment.findNavController(this);
        privacyPolicy = root.findViewById(R.id.textView2);
        noConnection1 = root.findViewById(R.id.no_internet_txt1);
        noConnection2 = root.findViewById(R.id.no_internet_txt2);
        noConnection3 = root.findViewById(R.id.no_internet_txt3);
        noConnectionProgressBar = root.findViewById(R.id.no_internet_progress_bar);
        loadingProgressBar = root.findViewById(R.id.first_screen_loading);
        credentialManager = CredentialManager.create(requireContext());
        mAuth = FirebaseAuth.getInstance();

    }

    /**
     * Shows the spinner and hides it again 3300 ms later on a Handler for the current thread, with
     * no data loaded in between.
     */
    private void loadFake(){

        Log.e("123!!!123", "loadFake: " );

        showLoading(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        }, 3300);

    }

    /**
     * Preloads every personalization image off-screen so later screens can show them quickly,
     * ending the loading state once each load has reported back.
     */
    private void loadImages(List<PersonalizationModel> personalizationModels){

        loaded = 0;
        int size = personalizationModels.size();
        // One throwaway ImageView per item gives Picasso a target for each load; keeping them in
        // this list holds a strong reference while Picasso tracks its targets weakly.
        List<ImageView> images = new ArrayList<>();

        for(int i = 0; i < size; i++){
            images.add(new ImageView(getContext()));
        }

        Log.e("!@#?!@#?", "onSuccess: size: " + size );

        for(int i = 0; i < size ; i++){

            // The image path from each model is appended to a fixed base address.
            String url = "https://media.app-maker.example/sets/app/person/" + personalizationModels.get(i).getPersslika();

            // Effectively final copy of i so the callbacks can refer to their own slot in images.
            int id = i;

            Picasso.get().load(url).into(images.get(i), new Callback() {
                @Override
                public void onSuccess() {

                    synchronized (lock) {
                        loaded++;

                        Log.e("!@#?!@#?", "onSuccess: loaded: " + id);

                        // Drop the finished view so the list no longer keeps it alive.
                        images.set(id, null);

                        // Only the last callback to arrive hides the spinner; with 5 items that is
                        // whichever callback brings loaded to 5.
                        if (loaded == size) {
                            showLoading(false);

                            Log.e("1223!!!", "onSuccess: load image" );

                            // If everything finished less than 3000 ms after onCreateView, the
                            // spinner is shown again for another 3300 ms; for example, images done
                            // at 1200 ms bring the continue button back at about 4500 ms.
                            if(System.currentTimeMillis() - lastTime < 3000){
                                loadFake();
                            }



                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    synchronized (lock) {
                        // A failed image still counts, so one bad load does not hold the spinner
                        // forever.
                        loaded++;

                        Log.e("!@#?!@#?", "onError: loaded: " + id);

                        if (loaded == size) {
                            showLoading(false);
                        }
                    }
                }
            });

        }

    }

    private void loadPersonalisationData(){

        // The LiveData is read through the shared view model.
        LiveData<List<PersonalizationModel>> list = personalisationViewModel.getPersonalizationData();

        list.observe(getActivity(), new Observer<List<PersonalizationModel>>() {
            @Override
            public void onChanged(List<PersonalizationModel> personalizationModels) {

                // Removing the observers on the first delivery makes loadImages run once per call,
                // even if the data changes later.
                list.removeObservers(getActivity());

                loadImages(personalizationModels);

            }
        });

    }

    /**
     * Runs from onCreateView and again after each retry tap. Online and not yet personalized
     * starts the real preload; online and personalized runs only the timed spinner; offline shows
     * the no-connection texts.
     */
    private void checkConnection(){
        if(isInternetConnection(getContext())){

            showNoConnection(false);

            if(!stateData.isPersonalization()){
                loadPersonalisationData();
                // Comes after showNoConnection(false), which made the button visible, so the
                // button is hidden again while loading.
                showLoading(true);
            }
            else{
                loadFake();
            }
        }
        else {
            showNoConnection(true);
        }
    }

    /**
     * INVISIBLE keeps the button and policy text in the layout while loading, so nothing shifts
     * when they reappear.
     */
    private void showLoading(boolean state){
        if(state){
            loadingProgressBar.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.INVISIBLE);
            privacyPolicy.setVisibility(View.INVISIBLE);
        }
        else{
            loadingProgressBar.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            privacyPolicy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-connection state hides the button, policy text and spinner entirely, while the online
     * state resets every indicator, including the retry progress bar.
     */
    private void showNoConnection(boolean state){
        if(state){
            noConnection1.setVisibility(View.VISIBLE);
            noConnection2.setVisibility(View.VISIBLE);
            noConnection3.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            privacyPolicy.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
        }
        else {
            noConnection1.setVisibility(View.GONE);
            noConnection2.setVisibility(View.GONE);
            noConnection3.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            privacyPolicy.setVisibility(View.VISIBLE);
            noConnectionProgressBar.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A retry tap swaps the retry text for a progress bar for 2000 ms, then restores it and runs
     * checkConnection again.
     */
    private void setRetry(){
        noConnection3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnection3.setVisibility(View.GONE);
                noConnectionProgressBar.setVisibility(View.VISIBLE);

                // Each tap creates a new Handler and Runnable and overwrites the fields.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        noConnection3.setVisibility(View.VISIBLE);
                        noConnectionProgressBar.setVisibility(View.GONE);
                        checkConnection();
                    }
                };
                handler.postDelayed(runnable, 2000);
            }
        });
    }

    private void setButtons(){
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Interstitial first, banner 700 ms later; navigation is requested straight away
                // without waiting for either.
                showInterstitialStart();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBanner();
                    }
                }, 700);

                // Personalized users go to the login screen; everyone else goes to personalization
                // first.
                if(stateData.isPersonalization())
                    navController.navigate(R.id.action_nav_first_screen_to_nav_login);
                else
                    navController.navigate(R.id.action_nav_to_personalize);
            }
        });

        //style privacy policy textView
        customTextView(privacyPolicy);
    }

    /**
     * Builds "prefix Terms and Privacy" text with two tappable spans, each opening a web page in a
     * browser through ACTION_VIEW.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                getResources().getString(R.string.by_continuing_you_agree_to_general) + " ");
        spanTxt.append(getResources().getString(R.string.terms_and_services));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://www.app-maker.example/terms_of_service");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, spanTxt.length() - (getResources().getString(R.string.terms_and_services)).length(), spanTxt.length(), 0);
        spanTxt.append(" " + getResources().getString(R.string.and) + " ");
        spanTxt.append(getResources().getString(R.string.privacy_policy));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://www.app-maker.example/privacy_policy");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, spanTxt.length() - (getResources().getString(R.string.privacy_policy)).length(), spanTxt.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }


    /**
     * A user who is not logged in is asked for a Google ID credential from any account on the
     * device, not only previously authorized ones; an already logged-in user is routed to home or
     * personalization.
     */
    private void login(){

        if(!stateData.isLogin()) {

            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(getString(R.string.default_web_client_id))
                    .build();

            GetCredentialRequest getCredentialRequest = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();
            // Result and error callbacks run on a new single-thread executor rather than the main
            // thread.
            credentialManager.getCredentialAsync(requireContext(), getCredentialRequest, new CancellationSignal(), Executors.newSingleThreadExecutor(), new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onResult(GetCredentialResponse getCredentialResponse) {
                    signIn(getCredentialResponse.getCredential());
                }

                @Override
                public void onError(GetCredentialException e) {
                    // If no credential is obtained, routing falls back to the same destinations as
                    // the continue button.
                    Log.e(TAG, "Couldn't retrieve user's credentials: " + e.getMessage());

                    if(stateData.isPersonalization())
                        navController.navigate(R.id.action_nav_first_screen_to_nav_login);
                    else
                        navController.navigate(R.id.action_nav_to_personalize);
                }
            });

        }
        else{

            if(stateData.isPersonalization())
                navController.navigate(R.id.action_nav_login_to_nav_home);
            else
                navController.navigate(R.id.action_nav_to_personalize);

        }
    }


    /**
     * Accepts only a CustomCredential of the Google ID token type, parses its data and passes the
     * ID token on; anything else falls back to login or personalization.
     */
    private void signIn(@NonNull Credential credential) {
        if (credential instanceof CustomCredential && credential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
            firebaseAuthWithGoogle(googleIdTokenCredential.getIdToken());
        } else {
            Log.w(TAG, "Credential is not of type Google ID!");

            if(stateData.isPersonalization())
                navController.navigate(R.id.action_nav_first_screen_to_nav_login);
            else
                navController.navigate(R.id.action_nav_to_personalize);
        }
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The Google ID token alone is exchanged for a Firebase credential; the access token is
        // passed as null.
        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
        // Tying the listener to the activity means Firebase drops it when that activity stops.
        mAuth.signInWithCredential(firebaseCredential).addOnCompleteListener(getActivity(), task -> {
            if (task.isSuccessful()) {
                Log.e(TAG, "signInWithCredential:success");
                handleSignInResult(mAuth.getCurrentUser());
            } else {
                Log.e(TAG, "signInWithCredential:failure", task.getException());
                handleSignInResult(null);
            }
        });
    }

    /**
     * On success the signed-in user's email and display name are looked up on the backend; a null
     * user, including a failed Firebase sign-in, falls back to login or personalization.
     */
    private void handleSignInResult(FirebaseUser user) {
        if (user != null) {
            String personName = user.getDisplayName();
            String personEmail = user.getEmail();
            getUser(personEmail, personName);

            Log.e("handleSignInResult", "email: " + personEmail + " name: " + personName);
        } else {

            if(stateData.isPersonalization())
                navController.navigate(R.id.action_nav_first_screen_to_nav_login);
            else
                navController.navigate(R.id.action_nav_to_personalize);
        }
    }

    private void getUser(String personEmail, String personName){

        // Arguments for the registration screen; the display name fills both the name and
        // given-name keys.
        Bundle bundle = new Bundle();

        bundle.putString("personName", personName);
        bundle.putString("personGivenName", personName);
        bundle.putString("personEmail", personEmail);


        // Asynchronous lookup of existing accounts by email; every outcome ends in navigation.
        RetrofitBuilder.getInstance().getApi().getUser(personEmail).enqueue(new retrofit2.Callback<List<UserModel>>() {
            @Override
            public void onResponse(Call<List<UserModel>> call, Response<List<UserModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<UserModel> userModels = response.body();

                    Log.e("GET_USER", "Users found: " + userModels.size());
                    for (UserModel user : userModels) {
                        Log.e("GET_USER", "User image: " + user.getImage());
                    }

                    // The first returned user is taken as the account: email, image and login flag
                    // are saved, the sign-in title changes, and the activity's nav controller goes
                    // home.
                    if (!userModels.isEmpty()) {
                        UserModel user = userModels.get(0);

                        stateData.setUserId(personEmail);
                        stateData.setUserImage(user.getImage());
                        stateData.setLogin(true);
                        setSignInTitle("Log out");

                        getNavControler(getActivity()).navigate(R.id.action_nav_to_home);
                    } else {
                        // No matching account, an error code, a null body or a network failure all
                        // lead to registration with the prefilled bundle.
                        navController.navigate(R.id.action_nav_registration, bundle);
                    }
                } else {
                    Log.e("GET_USER", "Empty response or error. Code: " + response.code());
                    navController.navigate(R.id.action_nav_registration, bundle);
                }
            }

            @Override
            public void onFailure(Call<List<UserModel>> call, Throwable t) {
                Log.e("GET_USER", "Request failed: " + t.getMessage(), t);
                navController.navigate(R.id.action_nav_registration, bundle);
            }
        });
    }

}
