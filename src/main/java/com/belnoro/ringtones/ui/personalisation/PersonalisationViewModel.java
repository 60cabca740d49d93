/*
 * Serves personalisation data to the UI from two sources: a remote list fetched through the
 * Retrofit API and a local store reached through the repository. The remote list sits in a
 * LiveData that is created and filled on the first call to getPersonalizationData. Local reads and
 * writes go straight to the repository.
 */
package com.belnoro.ringtones.ui.personalisation;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.PersonalizationModel;
import com.belnoro.ringtones.network.RetrofitBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalisationViewModel extends ViewModel {

    private boolean test=false;
    private Context context;
    private Api api = RetrofitBuilder.getInstance().getApi();
    /**
     * Stays null until getPersonalizationData creates it, and the response callback writes into
     * it, so it must exist before a response arrives.
     */
    private MutableLiveData<List<PersonalizationModel>> personalizationData;
    private RoomRepository repository = new RoomRepository();

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public void initializePersonalisationViewModel(Context context){
        this.context = context;
    }

    public LiveData<List<PersonalizationModel>> getPersonalizationData() {
        // The first call creates the holder and starts the request. Later calls return the same
        // holder without fetching again.
        if (personalizationData == null) {
            personalizationData = new MutableLiveData<List<PersonalizationModel>>();
            loadPersonalizationData();
        }
        return personalizationData;
    }

    public void loadPersonalizationData(){
        api.getPersonalizations().enqueue(new Callback<List<PersonalizationModel>>() {
            @Override
            public void onResponse(Call<List<PersonalizationModel>> call, Response<List<PersonalizationModel>> response) {
                // Retrofit gives a null body for unsuccessful responses, so the LiveData keeps
                // whatever value it already had.
                List<PersonalizationModel> list = response.body();
                if (list == null) {
                    return;
                }
                // The first entry of the server's list is skipped
                if (!list.isEmpty()) {
                    // For example, a server list of [a, b, c] reaches observers as [b, c]. An
                    // empty list is passed on unchanged.
                    list.remove(0);
                }
                // setValue is allowed here because Retrofit runs enqueue callbacks on the Android
                // main thread.
                personalizationData.setValue(list);
            }

            // A failed call leaves the LiveData untouched, so observers get no signal.
            @Override
            public void onFailure(Call<List<PersonalizationModel>> call, Throwable t) {

            }
        });
    }

    public void addPersonalisation(List<Personalisation> personalisation){
        repository.insertAllPersonalization(personalisation);
    }

    public void addPersonalisation(Personalisation personalisation){ repository.insertPerson(personalisation); }

    /**
     * Hands back the repository's LiveData as is; nothing is cached in this ViewModel.
     */
    public LiveData<List<Personalisation>> getPersonalization(){
        return repository.getPersonalizationList();
    }
    public LiveData<Personalisation> getPersonalizationById(long id){
        return repository.getPerson(id);
    }

    public void deletePersonalisation(){
        repository.deletePersonalisation();
    }
}
