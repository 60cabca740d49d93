/*
 * Runs the sign-in screen: it hides the host activity's toolbar, top navigation and drawer, wires
 * its buttons and legal links, and drives Google sign-in. A tap on the Google button goes login →
 * signIn → firebaseAuthWithGoogle → handleSignInResult → getUser. Along that path a Credential
 * Manager ID token becomes a Firebase sign-in, which in turn becomes a backend lookup by email. A
 * found user is saved into StateData and sent home; a missing user or a failed lookup goes to
 * registration with the name and email in a bundle. initializeFragment fills the fields in
 * onCreateView, and click listeners and async callbacks read them later.
 */
package com.belnoro.ringtones.ui.login_fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.network.UserModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment {
    private LoginViewModel mViewModel;
    private NavController navController;
    private LinearLayout continueWithFBButton;
    private LinearLayout continueWithGoogleButton;
    private LinearLayout signUpWithEmailButton;
    private LinearLayout logInButton;
    private LinearLayout skipAndContinueButton;
    private LinearLayout topNavigation;
    private CredentialManager credentialManager;
    private FirebaseAuth mAuth;
    private TextView privacyPolicy;
    /**
     * Persisted app state: read for the personalization choice, and written with the user id,
     * image and login flag after a backend match.
     */
    private StateData stateData;
    /**
     * Loading overlay inside this layout; it is hidden again when the user dismisses the Google
     * account picker.
     */
    private ConstraintLayout loading;

    private static final String TAG = "LoginActivity";

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mViewModel =  ViewModelProviders.of(this).get(LoginViewModel.class);

        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.backgroundColor));

        // initializeFragment must run first, because setTopNavigation and setButtons read the
        // fields it assigns and would hit null views otherwise.
        initializeFragment(view);
        setActionBar();
        setTopNavigation();
        setButtons();
        hideUploadButton();
        lockDrawer();
        setFlurryEvent(null, "login_fragment");

        return view;
    }

    /**
     * Hides both the top navigation container and its inner top bar; when the activity has no top
     * navigation view, nothing is changed.
     */
    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Recolors the toolbar, hides its search bar and ends with the support action bar hidden. The
     * cast needs the host to be an AppCompatActivity, and the lookups need the activity layout to
     * hold R.id.toolbar and R.id.search_bar.
     */
    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.homeColor)));

        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Views are looked up in two places. The top navigation and the NavController come from the
     * host activity, so the fragment must already be attached. The buttons, the policy text and
     * the loading overlay come from the inflated layout.
     */
    private void initializeFragment(View view) {
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        stateData = new StateData(getContext());

        credentialManager = CredentialManager.create(requireContext());

        mAuth = FirebaseAuth.getInstance();

        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        continueWithFBButton = (LinearLayout) view.findViewById(R.id.continue_with_facebook_button);
        continueWithGoogleButton = (LinearLayout) view.findViewById(R.id.continue_with_google_button);

        signUpWithEmailButton = (LinearLayout) view.findViewById(R.id.sign_up_with_email_button);
        logInButton = (LinearLayout) view.findViewById(R.id.login_button);
        skipAndContinueButton = (LinearLayout) view.findViewById(R.id.skip_and_continue_button);

        privacyPolicy = (TextView) view.findViewById(R.id.textView);

        loading = view.findViewById(R.id.loading);
    }

    private void setButtons() {
        // Sends users who have already finished personalization straight home, and everyone else
        // to the personalization screen first.
        skipAndContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateData.isPersonalization())
                    navController.navigate(R.id.action_nav_login_to_nav_home);
                else
                    navController.navigate(R.id.action_nav_to_personalize);
            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navController.navigate(R.id.action_nav_upload);
            }
        });

        continueWithGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        signUpWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // An empty listener still makes the overlay clickable, so while it is visible it consumes
        // taps instead of letting them fall through to the buttons beneath.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        customTextView(privacyPolicy);
    }

    /**
     * Builds the sentence intro + terms + " and " + privacy policy, with the last two parts as
     * clickable links that open a browser. Each span's start is the builder length minus the
     * length of the text just appended, so each setSpan must follow its own append directly. With
     * a 10-character intro plus its space the builder is 11 long; a 5-character terms string
     * brings it to 16, so the span covers 11 to 16.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getResources().getString(R.string.by_continuing_you_agree_to_general).toString() + " ");
        spanTxt.append(getResources().getString(R.string.terms_and_services).toString());
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://www.app-vendor.example/terms_of_service");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
            }
        }, spanTxt.length() - getResources().getString(R.string.terms_and_services).toString().length(), spanTxt.length(), 0);
        spanTxt.append(" " + getResources().getString(R.string.and).toString() + " ");
        spanTxt.append(getResources().getString(R.string.privacy_policy).toString());
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://www.app-vendor.example/privacy_policy");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
            }
        }, spanTxt.length() - getResources().getString(R.string.privacy_policy).toString().length(), spanTxt.length(), 0);

        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private void login() {
        try {
            // filterByAuthorizedAccounts(false) offers every Google account on the device, not
            // only accounts that signed in before. The server client id sets the audience of the
            // returned ID token, which the Firebase exchange in firebaseAuthWithGoogle relies on.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(getString(R.string.default_web_client_id))
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            // The callbacks run on a newly created single-thread executor, not on the main thread,
            // so each UI change inside them is posted back to the main thread.
            credentialManager.getCredentialAsync(
                    requireContext(),
                    request,
                    new CancellationSignal(),
                    Executors.newSingleThreadExecutor(),
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        @Override
                        public void onResult(GetCredentialResponse result) {
                            signIn(result.getCredential());
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            Log.e(TAG, "Couldn't retrieve user's credentials: " + e.getMessage());

                            // A dismissed account picker, recognized only by the exception message
                            // text, hides the loading overlay. Every other error shows a "Login
                            // Error" toast 15000 ms later through a main-looper Handler.
                            if (e.getMessage() != null && e.getMessage().toString()
                                    .contains("User cancelled the selector")) {
                                if (loading != null) {
                                    // The catch swallows failures such as getActivity() returning
                                    // null once the fragment is detached.
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loading.setVisibility(View.GONE);}
                                        });
                                    }
                                    catch (Throwable t) {
                                    }
                                }
                            } else {
                                try {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "Login Error", Toast.LENGTH_SHORT).show();
                                        }
                                    }, 15000);
                                }
                                catch (Throwable t) {
                                }
                            }
                        }
                    });
        }
        catch (Throwable t) {
            // Anything thrown while building the request or starting the call lands here; errors
            // delivered later go to onError instead.
            Toast.makeText(getActivity(), "Google Sing In Error: 404", Toast.LENGTH_SHORT).show();
        }
    }

    private void signIn(Credential credential) {
        // Accepts only a CustomCredential whose type is the Google ID token type, and parses its
        // data bundle into a GoogleIdTokenCredential to get the raw token. Any other credential
        // only logs a warning, so the flow ends with no message to the user.
        if (credential instanceof CustomCredential) {
            CustomCredential googleIdTokenCredential = (CustomCredential) credential;
            if (credential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
                firebaseAuthWithGoogle(GoogleIdTokenCredential.createFrom(googleIdTokenCredential.getData()).getIdToken());
                return;
            }
        }
        Log.w(TAG, "Credential is not of type Google ID!");
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // The Google ID token is passed with a null access token, which is enough for a Firebase
        // Google sign-in. Binding the listener to the activity scopes it to that activity, so it
        // is dropped once the activity stops.
        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(firebaseCredential)
                .addOnCompleteListener(getActivity(), task -> {
                    if (task.isSuccessful()) {
                        Log.e(TAG, "signInWithCredential:success");
                        FirebaseUser user = mAuth.getCurrentUser();
                        handleSignInResult(user);
                    } else {
                        Log.e(TAG, "signInWithCredential:failure", task.getException());
                        // A failed sign-in reaches handleSignInResult with null, which ends the
                        // flow silently.
                        handleSignInResult(null);
                    }
                });
    }

    /**
     * Looks up the signed-in email on the backend and puts the display name into the bundle twice,
     * under personName and personGivenName. Three outcomes lead to registration: an empty list, an
     * unsuccessful or bodiless response, and a network failure. Only a non-empty list signs the
     * user in.
     */
    private void getUser(String personEmail, String personName) {
        Bundle bundle = new Bundle();
        bundle.putString("personName", personName);
        bundle.putString("personGivenName", personName);
        bundle.putString("personEmail", personEmail);

        RetrofitBuilder.getInstance()
                .getApi()
                .getUser(personEmail)
                .enqueue(new Callback<List<UserModel>>() {
                    @Override
                    public void onResponse(Call<List<UserModel>> call, Response<List<UserModel>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<UserModel> users = response.body();
                            Log.e("GET_USER", "Users found: " + users.size());

                            for (UserModel user : users) {
                                Log.e("GET_USER", "User image: " + user.getImage());
                            }

                            if (!users.isEmpty()) {
                                // When several records match, the first one's image is stored. The
                                // saved user id is the email itself, not a field of the record.
                                UserModel user = users.get(0);
                                stateData.setUserId(personEmail);
                                stateData.setUserImage(user.getImage());
                                stateData.setLogin(true);
                                setSignInTitle("Log out");
                                // Home is reached through getNavControler on the activity, while
                                // the registration branches use the navController field found in
                                // initializeFragment.
                                getNavControler(getActivity()).navigate(R.id.action_nav_to_home);
                            } else {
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
    /**
     * Only a non-null Firebase user continues to the backend lookup; null ends the flow.
     */
    private void handleSignInResult(FirebaseUser user) {
        if (user!= null) {
            String personName = user.getDisplayName();
            String personEmail = user.getEmail();

            getUser(personEmail, personName);
        }
    }

    /**
     * Fetches the given url and writes the whole body to profile_image.jpg in a folder under the
     * external storage root. The folder is created first if needed, and any earlier file is
     * replaced. Failures are only logged: a network error reaches onFailure, and an unsuccessful
     * response has a null body, so the write throws into the catch.
     */
    public void download(String url) {
        RetrofitBuilder.getInstance()
                .getApi()
                .download(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try{
                            File filePath = new File(Environment.getExternalStorageDirectory(), "Gravity");
                            if(!filePath.exists()) {
                                filePath.mkdirs(); // Create the directory if it doesn't exist
                            }

                            // Now, save your profile image in the "Gravity" folder in the external storage of the device
                            String direct_path = Environment.getExternalStorageDirectory().toString() + "/Gravity";
                            File mfile = new File(direct_path, "profile_image.jpg");

                            // The stream is closed in finally, so an exception while reading or
                            // writing the body does not leave the file handle open.
                            FileOutputStream mOutput = new FileOutputStream(mfile);
                            try {
                                mOutput.write(response.body().bytes());
                            } finally {
                                mOutput.close();
                            }
                        }
                        catch (Exception e) {
                            Log.e("Exception", "error save file 1:" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Exception", "error save file 2:");
                    }
                });
    }

    /**
     * Returns false in every case.
     */
    private boolean registred() {
        return false;
    }
}
