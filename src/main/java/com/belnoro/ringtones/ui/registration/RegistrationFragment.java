/*
 * Fills the form from the fragment arguments; on submit, it checks that a name was given and sends
 * the e-mail, name, surname and nickname to the server. A progress bar stays up until the call
 * answers. On success, the session in StateData is written and the app goes home. On a failure or
 * an error status, only a toast shows, so the user can submit again.
 */
package com.belnoro.ringtones.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.utils.BaseFragment;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration of a Google account that the server does not know yet. The login screens hand over
 * the account's name and e-mail; the user adds a surname and a nickname, the server stores the
 * user (srv/userw.php), and the user is then signed in as the login screen signs in a known user.
 */
public class RegistrationFragment extends BaseFragment {

    private EditText inputName;
    private EditText inputSurname;
    private EditText inputNickname;
    private ProgressBar registrationProgress;
    private StateData stateData;
    /**
     * Empty rather than null when the arguments lack it, so the field and the request never
     * receive null.
     */
    private String personEmail = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        stateData = new StateData(getContext());

        inputName = view.findViewById(R.id.inputName);
        inputSurname = view.findViewById(R.id.inputSurname);
        inputNickname = view.findViewById(R.id.inputNickname);
        registrationProgress = view.findViewById(R.id.registration_progress);

        // Without arguments, the e-mail stays empty and the name field stays blank.
        if (getArguments() != null) {
            personEmail = getArguments().getString("personEmail", "");
            inputName.setText(getArguments().getString("personGivenName", ""));
        }
        ((TextView) view.findViewById(R.id.inputEmail)).setText(personEmail);

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        hideUploadButton();
        lockDrawer();
        return view;
    }

    private void register() {
        // Only the name must be non-empty after trimming; surname and nickname may be left blank.
        final String name = inputName.getText().toString().trim();
        final String nickname = inputNickname.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), R.string.please_add_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress bar is hidden again in both callbacks.
        registrationProgress.setVisibility(View.VISIBLE);
        RetrofitBuilder.getInstance()
                .getApi()
                .registration2(personEmail, name, inputSurname.getText().toString().trim(), nickname)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        registrationProgress.setVisibility(View.GONE);
                        // An HTTP error status also counts as a failure, and the form stays
                        // filled.
                        if (!response.isSuccessful()) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The e-mail is the user id, as for a known user; a new user has no image.
                        stateData.setUserId(personEmail);
                        // The shown name is the nickname, or the name when the nickname was left
                        // blank.
                        stateData.setUsername(nickname.isEmpty() ? name : nickname);
                        stateData.setUserImage("");
                        stateData.setLogin(true);
                        // The sign-in menu entry now offers logging out.
                        setSignInTitle("Log out");
                        getNavControler(getActivity()).navigate(R.id.action_nav_to_home);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        registrationProgress.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
