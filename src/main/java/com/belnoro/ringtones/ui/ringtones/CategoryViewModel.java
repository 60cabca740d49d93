/*
 * Fetches four category lists (audio, image, top audio and top image) through the Retrofit Api and
 * exposes each one as LiveData. Each getter returns its cached holder when that holder already has
 * a non-empty list. Otherwise the getter replaces the holder with a fresh MutableLiveData and
 * starts the matching load, so callers that asked earlier must ask again to see the new data.
 * Every load drops the first element of the response and keeps entries whose count is positive.
 * The audio lists also keep a category named Marimba in any letter case. A failed or empty
 * response sets nothing, which leaves the holder without a value so the next getter call fetches
 * again.
 */
package com.belnoro.ringtones.ui.ringtones;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.CategoryModel;
import com.belnoro.ringtones.network.RetrofitBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryViewModel extends ViewModel
{
    private Context context;

    /**
     * One Api instance, taken from the RetrofitBuilder singleton when the view model is built, is
     * shared by all four loads.
     */
    private Api api = RetrofitBuilder.getInstance().getApi();

    /**
     * These fields stay null until the matching getter first runs. The load callbacks call
     * setValue on them, so each load method needs its getter to have created the holder first.
     */
    private MutableLiveData<List<CategoryModel>> audioCategoriesData;
    private MutableLiveData<List<CategoryModel>> imageCategoriesData;
    private MutableLiveData<List<CategoryModel>> topAudioCategoriesData;
    private MutableLiveData<List<CategoryModel>> topImageCategoriesData;

    public void initializePersonalisationViewModel( Context context )
    {
        this.context = context;
    }

    public LiveData<List<CategoryModel>> getAudioCategoriesData()
    {
        // Example: a holder already set to a three-item list is returned as is. A holder whose
        // value is still null (request pending or failed), or is an empty list, is replaced and
        // fetched again. A pending request then writes to whichever holder is in the field when it
        // returns.
        if( audioCategoriesData == null || audioCategoriesData.getValue() == null || audioCategoriesData.getValue().size() < 1 )
        {
            audioCategoriesData = new MutableLiveData<>();
            loadAudioCategoriesData();
        }

        return audioCategoriesData;
    }

    public LiveData<List<CategoryModel>> getImageCategoriesData()
    {
        if( imageCategoriesData == null || imageCategoriesData.getValue() == null || imageCategoriesData.getValue().size() < 1 )
        {
            imageCategoriesData = new MutableLiveData<>();
            loadImageCategoriesData();
        }

        return imageCategoriesData;
    }

    public LiveData<List<CategoryModel>> getTopAudioCategoriesData()
    {
        if( topAudioCategoriesData == null || topAudioCategoriesData.getValue() == null || topAudioCategoriesData.getValue().size() < 1 )
        {
            topAudioCategoriesData = new MutableLiveData<>();
            loadTopAudioCategoriesData();
        }

        return topAudioCategoriesData;
    }

    public LiveData<List<CategoryModel>> getTopImageCategoriesData()
    {
        if( topImageCategoriesData == null || topImageCategoriesData.getValue() == null || topImageCategoriesData.getValue().size() < 1 )
        {
            topImageCategoriesData = new MutableLiveData<>();
            loadTopImageCategoriesData();
        }

        return topImageCategoriesData;
    }

    public void loadAudioCategoriesData()
    {
        // enqueue runs the request off the main thread, and on Android Retrofit delivers the
        // callbacks on the main thread, which setValue requires.
        api.getAudioCategories().enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {

                List<CategoryModel> result = response.body();

                if (result != null && !result.isEmpty()){
                    // The first element is dropped before filtering, whatever its count. Example:
                    // [A count 0, B count 3, C count 0 named marimba, D count 0] loses A, and the
                    // filter then keeps B and C.
                    result.remove(0);
                    //keep categories with a positive count, and always Marimba
                    List<CategoryModel> filteredCategories = new ArrayList<>();
                    for (int i = 0 ; i < result.size(); i++){
                        if (result.get(i).getCount() > 0 || "Marimba".equalsIgnoreCase(result.get(i).getCata())){
                            filteredCategories.add(result.get(i));
                        }
                    }
                    audioCategoriesData.setValue(filteredCategories);
                }
            }
            // Failures are ignored and no value is set, so the next getAudioCategoriesData call
            // triggers a new request.
            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {

            }
        });
    }

    public void loadImageCategoriesData()
    {
        api.getImageCategories().enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {

                List<CategoryModel> result = response.body();

                if (result != null && !result.isEmpty()){
                    // Drops the first element as the audio load does but has no Marimba exception,
                    // so the same example list yields only B.
                    result.remove(0);
                    //keep categories with a positive count
                    List<CategoryModel> filteredCategories = new ArrayList<>();
                    for (int i = 0 ; i < result.size(); i++){
                        if (result.get(i).getCount() > 0){
                            filteredCategories.add(result.get(i));
                        }
                    }
                    imageCategoriesData.setValue(filteredCategories);
                }
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {

            }
        });
    }

    public void loadTopAudioCategoriesData()
    {
        api.getTopAudioCategories().enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {

                List<CategoryModel> result = response.body();

                if (result != null && !result.isEmpty()) {
                    // Applies the same drop and filter as loadAudioCategoriesData, Marimba rule
                    // included, and writes the result to the top audio holder.
                    result.remove(0);

                    //keep categories with a positive count, and always Marimba

                    List<CategoryModel> filteredCategories = new ArrayList<>();
                    for (int i = 0 ; i < result.size(); i++){
                        if (result.get(i).getCount() > 0 || "Marimba".equalsIgnoreCase(result.get(i).getCata())){
                            filteredCategories.add(result.get(i));
                        }
                    }
                    topAudioCategoriesData.setValue( filteredCategories );
                }
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {

            }
        });
    }

    public void loadTopImageCategoriesData()
    {
        api.getTopImageCategories().enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {

                List<CategoryModel> result = response.body();

                if (result != null && !result.isEmpty()) {
                    // Applies the same drop and positive-count filter as loadImageCategoriesData
                    // and writes the result to the top image holder.
                    result.remove(0);

                    //keep categories with a positive count
                    List<CategoryModel> filteredCategories = new ArrayList<>();
                    for (int i = 0 ; i < result.size(); i++){
                        if (result.get(i).getCount() > 0){
                            filteredCategories.add(result.get(i));
                        }
                    }

                    topImageCategoriesData.setValue(filteredCategories);
                }
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {

            }
        });
    }
}
