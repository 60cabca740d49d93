/*
 * Stand-in for the platform's credential service (Context.CREDENTIAL_SERVICE), which
 * androidx.credentials 1.2.0 always asks on SDK 34 and later and which never answers under
 * Robolectric. It hands the first Google account on the device (AccountManager, type com.google)
 * to a Google ID token request as a Google ID token credential: an unsigned token whose payload
 * carries the account's e-mail and a name (the address's part before '@'; AccountManager keeps no
 * display name), the encoding that the token's format needs. With no such account, or no such
 * request, it answers "no credential", as the platform does. No selector is shown.
 *
 * The manifest declares it as a provider, so the host starts it with the app. It takes the place of
 * the host's service only where that service is a local binder (Robolectric); on a device it does
 * nothing.
 */
package com.belnoro.stubcredentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CreateCredentialRequest;
import android.credentials.Credential;
import android.credentials.CredentialOption;
import android.credentials.CredentialProviderInfo;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.credentials.IClearCredentialStateCallback;
import android.credentials.ICreateCredentialCallback;
import android.credentials.ICredentialManager;
import android.credentials.IGetCandidateCredentialsCallback;
import android.credentials.IGetCredentialCallback;
import android.credentials.IPrepareGetCredentialCallback;
import android.credentials.ISetEnabledProvidersCallback;
import android.credentials.RegisterCredentialDescriptionRequest;
import android.credentials.UnregisterCredentialDescriptionRequest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ICancellationSignal;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Base64;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class CredentialService extends ContentProvider {

    @Override
    public boolean onCreate() {
        IBinder host = ServiceManager.getService(Context.CREDENTIAL_SERVICE);
        if (host instanceof Binder) {
            ((Binder) host).attachInterface(new Service(getContext()), ICredentialManager.DESCRIPTOR);
        }
        return true;
    }

    private static class Service extends ICredentialManager.Stub {
        private final Context context;

        Service(Context context) {
            this.context = context;
        }

        @Override
        public ICancellationSignal executeGetCredential(GetCredentialRequest request, IGetCredentialCallback callback,
                                                        String callingPackage) throws RemoteException {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (CredentialOption option : request.getCredentialOptions()) {
                if (accounts.length > 0 && option.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
                    String email = accounts[0].name;
                    String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                    String audience = GetGoogleIdOption.createFrom(option.getCredentialRetrievalData()).getServerClientId();
                    GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                            .setId(email)
                            .setDisplayName(name)
                            .setIdToken(idToken(email, name, audience))
                            .build();
                    callback.onResponse(new GetCredentialResponse(new Credential(credential.getType(), credential.getData())));
                    // The platform returns a cancellation signal for each request. This stub
                    // returns null, so the request cannot be cancelled; it has already been
                    // answered by the time this line runs.
                    return null;
                }
            }
            callback.onError(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available");
            return null;
        }

        /** header.payload. of a JSON Web Token with no signature */
        private static String idToken(String email, String name, String audience) {
            try {
                JSONObject payload = new JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                        .put("sub", email).put("email", email).put("name", name);
                // The header claims "alg" none and the token ends after the second dot with no
                // signature. Google's ID tokens are signed, so a backend that verifies the
                // signature against Google's keys rejects this token.
                return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String encode(String json) {
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }

        // the service's other calls: the app makes none of them

        @Override
        public ICancellationSignal executePrepareGetCredential(GetCredentialRequest request, IPrepareGetCredentialCallback prepareCallback,
                                                               IGetCredentialCallback callback, String callingPackage) {
            // The platform answers these requests through their callbacks. Here they return
            // without calling any callback, so a caller that waits on one would never hear back.
            return null;
        }

        @Override
        public ICancellationSignal executeCreateCredential(CreateCredentialRequest request, ICreateCredentialCallback callback,
                                                           String callingPackage) {
            return null;
        }

        @Override
        public ICancellationSignal getCandidateCredentials(GetCredentialRequest request, IGetCandidateCredentialsCallback callback,
                                                           IBinder clientCallback, String callingPackage) {
            return null;
        }

        @Override
        public ICancellationSignal clearCredentialState(ClearCredentialStateRequest request, IClearCredentialStateCallback callback,
                                                        String callingPackage) {
            return null;
        }

        @Override
        public void setEnabledProviders(List<String> primaryProviders, List<String> providers, int userId,
                                        ISetEnabledProvidersCallback callback) {
        }

        @Override
        public void registerCredentialDescription(RegisterCredentialDescriptionRequest request, String callingPackage) {
        }

        @Override
        public void unregisterCredentialDescription(UnregisterCredentialDescriptionRequest request, String callingPackage) {
        }

        @Override
        public boolean isEnabledCredentialProviderService(ComponentName componentName, String callingPackage) {
            return false;
        }

        @Override
        public List<CredentialProviderInfo> getCredentialProviderServices(int userId, int providerFilter) {
            // An empty list, even though this service itself answers Google ID token requests.
            return Collections.emptyList();
        }

        @Override
        public List<CredentialProviderInfo> getCredentialProviderServicesForTesting(int providerFilter) {
            return Collections.emptyList();
        }

        @Override
        public boolean isServiceEnabled() {
            return true;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
