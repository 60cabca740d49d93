package com.belnoro.ringtones.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one Retrofit client of its server: Api on Api.BASE_URL, reading JSON with Gson. Its
 * callbacks run on the main thread, where the callers set their LiveData and views.
 */
public class RetrofitBuilder {

    private static RetrofitBuilder instance;

    private final Api api;

    private RetrofitBuilder() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        api = retrofit.create(Api.class);
    }

    public static synchronized RetrofitBuilder getInstance() {
        if (instance == null) {
            instance = new RetrofitBuilder();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
