/*
 * Keeps the home screen's sound and wallpaper lists as LiveData, fills them from enqueued Retrofit
 * calls, and plays previews through one ExoPlayer. Most sorts have a load method and a refresh
 * method. The load method reuses the sort's cash field when it holds at least one item, and
 * otherwise asks the server. The refresh method always asks the server and overwrites both the
 * shown list and the cash field. Several sorts share one shown list, so observers see whichever
 * response lands last; only the notification methods guard against this, through
 * notificationsCall. initializeHomeViewModel must run before playback and before the file-based
 * and personalised wallpaper loads, which use its context.
 */
package com.belnoro.ringtones.ui.home;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.utils.CashJsonFileUtils;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has only a no-argument constructor, so the context it needs is supplied afterwards through
 * initializeHomeViewModel rather than at creation.
 */
public class RingtonesViewModel extends ViewModel  {

    public int lastRingtonesFragmentPosition = 0;

    /**
     * Shown lists that start null and are made lazily by their getters; deleteCash also sets
     * recommendedTonesList back to null. The category, premium and favorite lists are written by
     * their load callbacks without a null check. Their getters, which also start the first load,
     * therefore have to run before any direct load call for the response to land.
     */
    private MutableLiveData<List<MediaModel>> recommendedTonesList,
            recommendedNotificationsList,categoryTonesList,categoryWallpapersList,premiumTonesList,favoriteSounds,favoriteWallpapers;
    /**
     * Taken once, when the ViewModel is built, from RetrofitBuilder.getInstance(); every request
     * in this class goes through this one Api instance.
     */
    private Api api = RetrofitBuilder.getInstance().getApi();
    /**
     * Changed from outside through setSubscribed and setPurchased. The constructor gives both
     * false, so observers get false at once instead of waiting for the first set.
     */
    private MutableLiveData<Boolean> subscribed,purchased;

    /**
     * Cash fields for the tone sorts; each keeps the last list its sort fetched. Load methods
     * treat a field as usable only when its value has at least one item. The exception is
     * loadNewestTones, which only checks that the field is non-null. deleteCash clears the
     * recommended, popular and our choice fields but not cashNewestTones.
     */
    private MutableLiveData<List<MediaModel>> cashPopulardTones;
    private MutableLiveData<List<MediaModel>> cashOurChoiceTones;
    private MutableLiveData<List<MediaModel>> cashNewestTones;
    private MutableLiveData<List<MediaModel>> cashRecommendedTones;

    /**
     * Cash fields for the alarm sorts, used the same way. deleteCash clears all four, and
     * loadNewestAlarms, like loadNewestTones, only checks the field for null.
     */
    private MutableLiveData<List<MediaModel>> cashPopulardAlarms;
    private MutableLiveData<List<MediaModel>> cashOurChoiceAlarms;
    private MutableLiveData<List<MediaModel>> cashNewestAlarms;
    private MutableLiveData<List<MediaModel>> cashRecommendedAlarms;

    /**
     * Cash fields for the notification sorts; deleteCash leaves all three in place, so
     * notification lists outlive a cash reset.
     */
    private MutableLiveData<List<MediaModel>> cashPopularNotification;
    private MutableLiveData<List<MediaModel>> cashNewestNotification;
    private MutableLiveData<List<MediaModel>> cashRecommendedNotification;
    // The notifications list shows the last list asked for: an earlier request that answers later
    // (the For you list that getRecommendedNotifications asks for as Top opens) is not shown.
    private Call<List<MediaModel>> notificationsCall;

    /**
     * Cash fields for the wallpaper sorts. cashRecommendedWallpapers is written both by the
     * personalised query in loadRandomWallpapers and by the plain random list in
     * refreshRandomWallpapers, so it holds whichever of the two ran last.
     */
    private MutableLiveData<List<MediaModel>> cashRecommendedWallpapers;
    private MutableLiveData<List<MediaModel>> cashPopulardWallpapers;
    private MutableLiveData<List<MediaModel>> cashOurChoiceWallpapers;
    private MutableLiveData<List<MediaModel>> cashNewestWallpapers;

    /**
     * Built in the constructor and never set back to null in this class, so tonesList and
     * alarmList always exist and the callbacks can write them without a check.
     */
    private MutableLiveData<List<MediaModel>> tonesList;
    private MutableLiveData<List<MediaModel>> alarmList;
    private MutableLiveData<List<MediaModel>> recommendedAlarmsList;

    private MutableLiveData<List<MediaModel>> recommendedWallpapersList,searchData,userWallpapers,userRingtones;

    /**
     * Holds at most one player at a time: playSound releases the previous one before building the
     * next, and clearExoPlayer releases it and drops the reference.
     */
    private ExoPlayer exoPlayer;
    private LiveData<List<Favorite>> favorites;
    /**
     * Null until initializeHomeViewModel sets it. It builds the ExoPlayer and CashJsonFileUtils,
     * and the personalised wallpaper loads cast it to LifecycleOwner, so it must be an object that
     * is both, such as an activity.
     */
    private Context context;
    /**
     * Made in the constructor. Favorites are read through it, and so are the personalisation rows
     * that drive the personalised wallpaper filters.
     */
    RoomRepository repository;

    public RingtonesViewModel() {
        repository= new RoomRepository();
        tonesList = new MutableLiveData<>();
        alarmList = new MutableLiveData<>();
        // the alarm loads write it, also when the Ringtones tab opens before Home has asked for it
        recommendedAlarmsList = new MutableLiveData<>();

        subscribed = new MutableLiveData<>();
        // setValue rather than postValue stores false immediately, so both getters already hold
        // false when the first observer attaches. setValue requires the main thread, so the
        // ViewModel has to be constructed there.
        subscribed.setValue(false);
        purchased = new MutableLiveData<>();
        purchased.setValue(false);
        Log.e("???viewModelCreate??", "homeViewModel constructor: " );
    }

    /**
     * Drops cash fields so the next load call of those sorts asks the server again. It clears the
     * tone, alarm and wallpaper fields except cashNewestTones and cashNewestWallpapers, and leaves
     * the notification ones alone.
     */
    public void deleteCash(){
        cashRecommendedWallpapers = null;
        cashPopulardWallpapers = null;
        cashOurChoiceWallpapers = null;

        cashRecommendedTones = null;
        cashPopulardTones = null;
        cashOurChoiceTones = null;

        cashRecommendedAlarms = null;
        cashPopulardAlarms = null;
        cashOurChoiceAlarms = null;
        cashNewestAlarms = null;

        // Clearing the shown tone list makes getRecommendedTones hand out a new LiveData next
        // time. Observers of the old one get no further values, and the getter has to run again
        // before the tone loads can write it.
        recommendedTonesList = null;

    }

    /**
     * Starts mediaUrl from scratch on each call. context must already be set through
     * initializeHomeViewModel, since both the track selector and the builder take it.
     */
    public void playSound(String mediaUrl) {
        // Releasing first stops the old player and frees its resources, so a new preview does not
        // play over the previous one.
        if (exoPlayer!=null){
            exoPlayer.release();
        }
        // Инициализация ExoPlayer
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        exoPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .build();

        // Подготавливаем источник медиа
        Uri mediaUri = Uri.parse(mediaUrl);
        MediaItem mediaItem = MediaItem.fromUri(mediaUri);
        exoPlayer.setMediaItem(mediaItem);

        // Подготавливаем плеер и запускаем воспроизведение
        exoPlayer.prepare();
        // With playWhenReady set to true, playback begins by itself once prepare has buffered
        // enough; no further call is needed.
        exoPlayer.setPlayWhenReady(true);

        MediaPlayerSingleton.getInstance();
    }

    /**
     * Does nothing when no player exists. Nulling the field keeps getExoPlayer from handing out a
     * released player and stops playSound from releasing the same one again.
     */
    public void clearExoPlayer(){
        if (exoPlayer != null) {
            exoPlayer.release(); // Освобождаем ресурсы ExoPlayer
            exoPlayer = null; // устанавливаем ссылку в null
        }
    }

    // Геттер для получения ExoPlayer из других фрагментов
    public ExoPlayer getExoPlayer() {
        // Returns null before the first playSound and after clearExoPlayer, so callers must check
        // the result.
        return exoPlayer;
    }

    /**
     * LiveData does not compare values, so observers are notified on every call, even when the
     * flag is unchanged. Because it uses setValue, it must be called on the main thread.
     */
    public void setSubscribed(boolean trueOrFalse){
        subscribed.setValue(new Boolean(trueOrFalse));

    }

    public void setPurchased(boolean trueOrFalse){
        purchased.setValue(new Boolean(trueOrFalse));

    }

    /**
     * Exposed as read-only LiveData so that only setSubscribed and setPurchased can change the
     * flags.
     */
    public LiveData<Boolean> getSubscribed(){
      return  subscribed;
    }

    public LiveData<Boolean> getPurchased(){
        return  purchased;
    }

    /**
     * Returns whatever LiveData the repository gives on each call; this class keeps nothing of it.
     */
    public LiveData<List<Favorite>> getFavorites(){
        return repository.getFavoritesList();
    }

    public LiveData<Favorite> getFavorite(long id){
        return repository.getFavorite(id);
    }

    /**
     * Replaces the stored context on each call, so the last caller's context is the one later
     * playback and wallpaper loads use.
     */
    public void initializeHomeViewModel(Context context) {
        this.context = context;

    }


    /**
     * Fire-and-forget request: the outcome is only logged, and nothing in the ViewModel changes
     * whatever the server answers.
     */
    public void update(String file_name,String category,String type){
        api.update(file_name, category,type).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    Log.e("Response update","="+ response.code());
                    // Retrofit gives a body only for 2xx answers, so error codes log just the
                    // code. string() reads the whole body stream, which can throw the IOException
                    // caught below.
                    if (response.body() != null) Log.e("Response update","= "+ response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network and conversion failures land here rather than in onResponse, which
                // handles every HTTP status.
                Log.e("failure update", "message = "+t);
                Log.e("failure update", "cause = "+t.toString());
            }
        });
    }

    public void deleteFavorite(long id) {
        repository.deleteFavorite(id);
    }

    public void addFavorite(Favorite favorite) { repository.addFavorite(favorite);
    }

    /**
     * tonesList exists from the constructor on, so every call returns the same instance.
     */
    public LiveData<List<MediaModel>> getTones() {
        if (tonesList == null) {
            tonesList = new MutableLiveData<>();
        }
        return tonesList;
    }

    /**
     * Only creates the holder. Unlike getRecommendedNotifications it starts no request, so a load
     * or refresh call has to fill it.
     */
    public LiveData<List<MediaModel>> getRecommendedTones() {
        if (recommendedTonesList == null) {
            recommendedTonesList = new MutableLiveData<>();
        }
        return recommendedTonesList;
    }

    /**
     * Returns the same instance on every call, since the constructor made it and nothing clears
     * it; the same holds for getAlarms.
     */
    public LiveData<List<MediaModel>> getRecommendedAlarms() {
        if (recommendedAlarmsList == null) {
            recommendedAlarmsList = new MutableLiveData<>();
        }
        return recommendedAlarmsList;
    }

    public LiveData<List<MediaModel>> getAlarms() {
        if (alarmList == null) {
            alarmList = new MutableLiveData<>();
        }
        return alarmList;
    }

    /**
     * The first call creates the list and starts loadRecommendedNotifications; later calls return
     * it without sending a request.
     */
    public LiveData<List<MediaModel>> getRecommendedNotifications() {
        if (recommendedNotificationsList == null) {
            // Assigned before the load runs, because that load writes this field, synchronously
            // when the cash field is filled. Swapping the two lines would hit a null list.
            recommendedNotificationsList = new MutableLiveData<>();
            loadRecommendedNotifications();
        }
        return recommendedNotificationsList;
    }

    /**
     * Returns the field as it is, without creating one. It is null before getRecommendedWallpapers
     * and after clearRecommendedWallpaperList.
     */
    public LiveData<List<MediaModel>> getCurrentRecommendedWallpapers(){
        return  recommendedWallpapersList;
    }
    /**
     * The next getRecommendedWallpapers makes a new LiveData, and observers of the old one receive
     * no more values. Wallpaper responses that arrive while the field is null end in their catch
     * blocks.
     */
    public void clearRecommendedWallpaperList(){
        recommendedWallpapersList = null;
    }

    public LiveData<List<MediaModel>> getRecommendedWallpapers() {
        if (recommendedWallpapersList == null) {
            recommendedWallpapersList = new MutableLiveData<>();
        }
        return recommendedWallpapersList;
    }


    /**
     * Requests only when the list is first created, so a later call with another category returns
     * the first category's list. loadCategoryWallpapers reloads the same holder.
     */
    public LiveData<List<MediaModel>> getCategoryWallpapers(String category) {
        if (categoryWallpapersList == null) {
            categoryWallpapersList = new MutableLiveData<>();
            loadCategoryWallpapers(category);
        }
        return categoryWallpapersList;
    }

    /**
     * After this, getCategoryTones makes a fresh holder, so the old holder's observers stop
     * receiving category results.
     */
    public void clearCategoryTonesList(){
        categoryTonesList = null;
    }

    /**
     * Unlike the other getters, it requests on every call while reusing one holder. Switching
     * category replaces the shown list once the new response arrives; with two quick calls,
     * whichever answer comes back last wins.
     */
    public LiveData<List<MediaModel>> getCategoryTones(String category) {
        if (categoryTonesList == null) {
            categoryTonesList = new MutableLiveData<>();
        }
        loadCategoryTones(category);
        return categoryTonesList;
    }

    /**
     * Loads only when the list is first created, as getCategoryWallpapers does; the category
     * passed to later calls is not used.
     */
    public LiveData<List<MediaModel>> getPremiumTones(String category) {
        if (premiumTonesList == null) {
            premiumTonesList = new MutableLiveData<>();
            loadPremiumTones(category);
        }
        return premiumTonesList;
    }

    public LiveData<List<MediaModel>> getSearchData() {
        if (searchData == null) {
            searchData = new MutableLiveData<>();
        }
        return searchData;
    }

    /**
     * Each query enqueues its own call and none is cancelled, so with overlapping queries the
     * shown results are those of whichever response arrives last. getSearchData has to have
     * created searchData first.
     */
    public void loadSearchData(String query) {
        api.searchQuery(query).enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    // A non-2xx answer has no body, so observers then receive null rather than an
                    // empty list.
                    searchData.setValue(response.body());

                } catch (Exception | Error e) {
                }
            }

            // On failure the previous results stay in place.
            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Returns true when the lists were filled synchronously from cashRecommendedTones, and false
     * when a request was started. Example: the first call finds the field null, makes one,
     * requests and returns false. A 20-item answer then fills both lists and the cash field, so a
     * second call sets both lists at once and returns true.
     */
    public boolean loadRecommendedTones() {
        Log.e("????????????", "loadRecommendedTones: " );
        // The size test makes an empty list count as missing, as well as a null field or an unset
        // value.
        if (cashRecommendedTones!=null&&cashRecommendedTones.getValue()!=null&&cashRecommendedTones.getValue().size()>=1){
            recommendedTonesList.setValue(cashRecommendedTones.getValue());
            tonesList.setValue(cashRecommendedTones.getValue());
            return true;
        } else {
            // A fresh holder is made before the request. The callback reads the field when the
            // answer arrives, so if deleteCash nulls it in between, the check in the callback
            // skips that write.
            cashRecommendedTones = new MutableLiveData<>();
            // On Android, Retrofit delivers enqueue callbacks on the main thread, which the
            // setValue calls in every callback of this class rely on.
            api.getRecommendedTones().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        // Each write is null-checked, so this callback still fills tonesList after
                        // deleteCash has cleared recommendedTonesList.
                        if (recommendedTonesList != null) recommendedTonesList.setValue(response.body());
                        if (tonesList != null) tonesList.setValue(response.body());
                        if (cashRecommendedTones!=null)cashRecommendedTones.setValue(response.body());

                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
            return false;
        }

    }
    /**
     * Always requests, whatever the cash field holds. It keeps an existing holder so that anything
     * observing it sees the new list.
     */
    public  void refreshRecommendedTones(){
        if (cashRecommendedTones==null){
            cashRecommendedTones = new MutableLiveData<>();
        }
        api.getRecommendedTones().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    // The three writes share one try block. If recommendedTonesList is null, the
                    // exception ends the block and neither tonesList nor the cash field is
                    // updated.
                    recommendedTonesList.setValue(response.body());
                    tonesList.setValue(response.body());
                    cashRecommendedTones.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Same pattern as loadRecommendedTones, for alarms. Both alarm lists come from the
     * constructor, so the cash-hit branch can write them directly.
     */
    public boolean loadRecommendedAlarms() {
        if (cashRecommendedAlarms!=null&&cashRecommendedAlarms.getValue()!=null&& cashRecommendedAlarms.getValue().size()>=1){
            recommendedAlarmsList.setValue(cashRecommendedAlarms.getValue());
            alarmList.setValue(cashRecommendedAlarms.getValue());
            return true;
        } else {
            cashRecommendedAlarms = new MutableLiveData<>();
            api.getRecommendedAlarms().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedAlarmsList.setValue(response.body());
                        alarmList.setValue(response.body());
                        cashRecommendedAlarms.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
            return false;
        }

    }
    /**
     * Always requests, and overwrites both alarm lists and cashRecommendedAlarms with whatever
     * body comes back, null included.
     */
    public  void refreshRecommendedAlarms(){
        if (cashRecommendedAlarms==null){
            cashRecommendedAlarms = new MutableLiveData<>();
        }
        api.getRecommendedAlarms().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedAlarmsList.setValue(response.body());
                    alarmList.setValue(response.body());
                    cashRecommendedAlarms.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }
    /**
     * Always requests the recommended notifications. It records the call in notificationsCall
     * before enqueueing, so the identity check in the callback can tell whether a newer
     * notification request has been made since.
     */
    public  void refreshRecommendedNotifications(){
        if (cashRecommendedNotification==null){
            cashRecommendedNotification = new MutableLiveData<>();
        }
        (notificationsCall = api.getRecommendedNotifications()).enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    // Example: a refresh here is call A; opening Newest then makes call B the
                    // current one. If A answers after B, call == notificationsCall is false and
                    // the shown list keeps B's items. A's list still goes into
                    // cashRecommendedNotification on the next line.
                    if (call == notificationsCall) recommendedNotificationsList.setValue(response.body());
                    cashRecommendedNotification.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }
    /**
     * Returns true when the list came from cashRecommendedNotification, and false when a request
     * was started. recommendedNotificationsList must already exist, which
     * getRecommendedNotifications ensures before calling this.
     */
    public boolean loadRecommendedNotifications() {
        if (cashRecommendedNotification!=null&&cashRecommendedNotification.getValue()!=null&&cashRecommendedNotification.getValue().size()>=1){
            // Clearing the current call makes any notification request still in flight fail the
            // identity check, so it cannot replace the list just shown from the cash field.
            notificationsCall = null;
            recommendedNotificationsList.setValue(cashRecommendedNotification.getValue());
            return true;
        } else {
            cashRecommendedNotification = new MutableLiveData<>();
            (notificationsCall = api.getRecommendedNotifications()).enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        if (call == notificationsCall) recommendedNotificationsList.setValue(response.body());
                        cashRecommendedNotification.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
            return false;
        }

    }

    /**
     * Prefers a JSON file saved as recommendedWallpapers over the network. With no file it falls
     * back to loadRecommendedWallpapers; otherwise it parses the file into the shown list. It
     * never touches cashRecommendedWallpapers and needs context from initializeHomeViewModel.
     */
    public void refreshRecommendedWallpapers(){
        String jsonData = new CashJsonFileUtils(context).readJsonFileData("recommendedWallpapers");
        if (jsonData == null){
            loadRecommendedWallpapers();
        } else {
            // Gson throws JsonSyntaxException on malformed text, and that exception propagates to
            // the caller of this method.
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<MediaModel> type at run
            // time. With List.class, Gson would fill the list with maps instead of MediaModel
            // objects.
            Type listType = (new TypeToken<List<MediaModel>>(){}).getType();

            // Преобразуем строку JSON в список объектов
            List<MediaModel> readData = gson.fromJson(jsonData, listType);
            // Written without a check, outside any try, so getRecommendedWallpapers must have
            // created the list before this runs.
            recommendedWallpapersList.setValue(readData);
        }
    }

    /**
     * Always requests the plain random list and stores it in both the shown list and
     * cashRecommendedWallpapers, replacing any personalised list that loadRandomWallpapers put
     * there.
     */
    public void refreshRandomWallpapers(){
        if (cashRecommendedWallpapers==null){
            cashRecommendedWallpapers = new MutableLiveData<>();
        }
        api.getRandomWallpapers().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedWallpapersList.setValue(response.body());
                    cashRecommendedWallpapers.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * On a cash hit it shows the kept list and returns true. Otherwise it observes the
     * personalisation rows with context as the LifecycleOwner and, on each change, builds a
     * category filter and requests the personalised popular wallpapers. It returns false at once,
     * before any row arrives. Each miss registers a further observer, and every observer sends its
     * own request when the rows change.
     */
    public boolean loadRandomWallpapers(){
        if (cashRecommendedWallpapers!=null&&cashRecommendedWallpapers.getValue()!=null&&cashRecommendedWallpapers.getValue().size()>=1){
            Log.e("12345", "loadRandomWallpapers: 12345" + cashRecommendedWallpapers.getValue().size());
            recommendedWallpapersList.setValue(cashRecommendedWallpapers.getValue());
            return true;
        } else{
            cashRecommendedWallpapers = new MutableLiveData<>();
            // The cast throws ClassCastException unless context implements LifecycleOwner, and
            // observe must be called on the main thread. The observer stays registered until that
            // owner is destroyed.
            repository.getPersonalizationList().observe((LifecycleOwner) context, new Observer<List<Personalisation>>() {
                @Override
                public void onChanged(List<Personalisation> personData) {
                    Log.e("personData!!!123", "onResponse: " + personData.size());
                    String categories = "";
                    // Joins the getI1 values with " or ", leaving the separator off the last one.
                    // Example: rows with getI1 3 and 7 give category='3' or category='7'. The
                    // request filter then reads media_type='i' and ( category='3' or category='7'
                    // ).
                    for (int i = 0; i < personData.size(); i++) {
                        Log.e("personData!!!123", "1a: " + personData.get(i).getI1() + " - 2a: " + personData.get(i).getI2() + " - 3a: " + personData.get(i).getI3());
                        if (i < personData.size() - 1) {
                            categories += "category='" + personData.get(i).getI1() + "' or ";
                        } else {
                            categories += "category='" + personData.get(i).getI1() + "'";
                        }
                    }
                    Log.e("personData!!!123", categories);
                    api.getPersonalizationWallpapersPopular("media_type='i' and ( " + categories + " )").enqueue(
                            new Callback<List<MediaModel>>() {
                                @Override
                                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                                    try{
                                        // A missing body leaves both the shown list and the cash
                                        // field as they were.
                                        if (response != null && response.body() != null){
                                            recommendedWallpapersList.setValue(response.body());
                                            cashRecommendedWallpapers.setValue(response.body());
                                        }
                                    } catch (Exception | Error e) {
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                                }
                            }
                    );
                }
            });
            return false;
        }
    }

    /**
     * Requests with the fixed argument file_name and writes only the shown list. No cash field
     * keeps this result, so the wallpaper load methods cannot reuse it.
     */
    public void loadRecommendedWallpapers() {
        api.getRecommendedWallpapers("file_name").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedWallpapersList.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });

    }

        /**
         * The category goes into the filter text as given: category 5 gives media_type='i' and
         * category='5'. categoryWallpapersList is written without a check, so
         * getCategoryWallpapers must have created it.
         */
        public void loadCategoryWallpapers(String category) {
        api.getCategoryWallpapers("media_type='i' and category='"+category+"'").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    categoryWallpapersList.setValue(response.body());
                } catch (Exception | Error e) {
                }

            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Matches rows of media_type pa or a whose category is stored either with or without a
     * trailing .0. Example: category 12 gives (media_type='pa' or media_type='a') and
     * (category='12.0' or category='12').
     */
    public void loadCategoryTones(String category) {
        Log.e("categoryTest123454", "loadCategoryTones: "+"media_type='a' and category='"+category+".0'" );
        api.getCategoryTones("(media_type='pa' or media_type='a') and (category='"+category+".0' or category='"+category +"')").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                 try{
                     categoryTonesList.setValue(response.body());
                 } catch (Exception | Error e) {
                 }

            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the same filter through the same getCategoryTones endpoint as loadCategoryTones; the
     * only difference is that the result goes to premiumTonesList.
     */
    public void loadPremiumTones(String category) {
        Log.e("categoryTest123454", "loadCategoryTones: "+"media_type='a' and category='"+category+".0'" );
        api.getCategoryTones("(media_type='pa' or media_type='a') and (category='"+category+".0' or category='"+category +"')").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                 try{
                     premiumTonesList.setValue(response.body());
                 } catch (Exception | Error e) {
                 }

            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a wider filter than the other personalised loads, using getI1, getI2 and getI3 of
     * every row, and sends it through getPersonalizationTones. The answer is only logged, and no
     * LiveData changes.
     */
    public void loadPersonalizationWallpapers() {
            repository.getPersonalizationList().observe((LifecycleOwner) context, new Observer<List<Personalisation>>() {
                @Override
                public void onChanged(List<Personalisation> personData) {
                    String categories = "";
                    // Every row adds three terms, and only the last row's third term drops the
                    // trailing " or ". Example: one row with values a, b, c gives category='a' or
                    // category='b' or category='c'. Two rows give six terms joined by five ors.
                    for (int i = 0; i < personData.size(); i++) {
                        Log.e("personData!!!123", "1a: " + personData.get(i).getI1() + " - 2a: " + personData.get(i).getI2() + " - 3a: " + personData.get(i).getI3());
                        if (i < personData.size() - 1) {
                            categories += "category='" + personData.get(i).getI1() + "' or ";
                            categories += "category='" + personData.get(i).getI2() + "' or ";
                            categories += "category='" + personData.get(i).getI3() + "' or ";
                        } else {
                            categories += "category='" + personData.get(i).getI1() + "' or ";
                            categories += "category='" + personData.get(i).getI2() + "' or ";
                            categories += "category='" + personData.get(i).getI3() + "'";
                        }
                    }
                    Log.e("personData!!!123", categories);
                    api.getPersonalizationTones("media_type='i' and ( " + categories + " )").enqueue(
                            new Callback<List<MediaModel>>() {
                                @Override
                                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                                    try{
                                        if (response != null && response.body() != null){
                                            for (int i = 0; i < response.body().size(); i++) {
                                                Log.e("personTest123", "onResponse: "+ response.body().get(i).getFile_name()+" cat: "+response.body().get(i).getCategory() );
                                            }
                                        }
                                    } catch (Exception | Error e) {
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                                    Log.e("personTest123", "onResponse: "+ t);
                                }
                            }
                    );
                }
            });
    }

    /**
     * Same as loadRecommendedTones, for the our choice sort. It writes the same two shown lists,
     * and tones have no guard like notificationsCall, so whichever tone request answers last
     * decides what is shown.
     */
    public boolean loadOurChoiceTones() {
        Log.e("????????????", "loadRecommendedTones: " );
        if (cashOurChoiceTones!=null&&cashOurChoiceTones.getValue()!=null&&cashOurChoiceTones.getValue().size()>=1){
            recommendedTonesList.setValue(cashOurChoiceTones.getValue());
            tonesList.setValue(cashOurChoiceTones.getValue());
            return true;
        } else {
            cashOurChoiceTones = new MutableLiveData<>();
            api.getOurChoiceTones().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedTonesList.setValue(response.body());
                        tonesList.setValue(response.body());
                        cashOurChoiceTones.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
            return false;
        }

    }

    /**
     * Always requests our choice tones and overwrites both tone lists and cashOurChoiceTones.
     */
    public  void refreshOurChoiceTones(){
        if (cashOurChoiceTones==null){
            cashOurChoiceTones = new MutableLiveData<>();
        }
        api.getOurChoiceTones().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedTonesList.setValue(response.body());
                    tonesList.setValue(response.body());
                    cashOurChoiceTones.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Our choice alarms, with the same cash-hit-or-request logic as loadRecommendedAlarms.
     */
    public boolean loadOurChoiceAlarms() {
        if (cashOurChoiceAlarms!=null&&cashOurChoiceAlarms.getValue()!=null&& cashOurChoiceAlarms.getValue().size()>=1){
            recommendedAlarmsList.setValue(cashOurChoiceAlarms.getValue());
            alarmList.setValue(cashOurChoiceAlarms.getValue());
            return true;
        } else {
            cashOurChoiceAlarms = new MutableLiveData<>();
            api.getOurChoiceAlarms().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedAlarmsList.setValue(response.body());
                        alarmList.setValue(response.body());
                        cashOurChoiceAlarms.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                }
            });
            return false;
        }
    }

    /**
     * Always requests, bypassing whatever cashOurChoiceAlarms holds.
     */
    public  void refreshOurChoiceAlarms(){
        if (cashOurChoiceAlarms==null){
            cashOurChoiceAlarms = new MutableLiveData<>();
        }
        api.getOurChoiceAlarms().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedAlarmsList.setValue(response.body());
                    alarmList.setValue(response.body());
                    cashOurChoiceAlarms.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Wallpaper form of the same pattern. A filled cashOurChoiceWallpapers is shown at once;
     * otherwise a request fills both the shown list and the cash field.
     */
    public boolean loadOurChoiceWallpapers() {
        if (cashOurChoiceWallpapers!=null&&cashOurChoiceWallpapers.getValue()!=null&&cashOurChoiceWallpapers.getValue().size()>=1){
            recommendedWallpapersList.setValue(cashOurChoiceWallpapers.getValue());
            return true;
        } else {
            cashOurChoiceWallpapers = new MutableLiveData<>();
            api.getOurChoiceWallpapers().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedWallpapersList.setValue(response.body());
                        cashOurChoiceWallpapers.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                }
            });
            return false;
        }
    }

    /**
     * Always requests, and replaces both the shown wallpaper list and cashOurChoiceWallpapers.
     */
    public  void refreshOurChoiceWallpapers(){
        if (cashOurChoiceWallpapers==null){
            cashOurChoiceWallpapers = new MutableLiveData<>();
        }
        api.getOurChoiceWallpapers().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedWallpapersList.setValue(response.body());
                    cashOurChoiceWallpapers.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Reads favorites of one type from the local repository; the server-side favorite lists below
     * are separate and looked up by id.
     */
    public LiveData<List<Favorite>> getFavoriteSounds(String type) {
        return repository.getFavoritesListByType(type);

    }

         /**
          * Requests only when the holder is first created, so later calls with other ids return
          * the first result. loadFavoriteSounds reloads the same holder.
          */
         public LiveData<List<MediaModel>> getFavoriteSoundsFromServer(String ids) {
            if (favoriteSounds == null) {
                favoriteSounds = new MutableLiveData<>();
                loadFavoriteSounds(ids);
            }
            return favoriteSounds;
    }

    /**
     * Loads only on the first call, as getFavoriteSoundsFromServer does, but for the wallpaper
     * holder.
     */
    public LiveData<List<MediaModel>> getFavoriteImagesFromServer(String ids) {
        if (favoriteWallpapers == null) {
            favoriteWallpapers = new MutableLiveData<>();
            loadFavoriteWallpapers(ids);

        }
        return favoriteWallpapers;
    }


    public void loadFavoriteSounds(String ids) {
        // ids goes inside the parentheses as given, so the caller supplies the comma-separated
        // list: 4,9,15 gives id in (4,9,15).
        api.getFavorites("id in ("+ids+")").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try{
                    favoriteSounds.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }
            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the same id query as loadFavoriteSounds and differs only in the target holder, so the
     * ids alone decide which items come back.
     */
    public void loadFavoriteWallpapers(String ids) {
        api.getFavorites("id in ("+ids+")").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try{
                    favoriteWallpapers.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }
            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Always requests the newest tones and overwrites both tone lists and cashNewestTones.
     */
    public  void refreshNewestTones(){
        Log.e("????????????", "refreshNawesrTones: " );
        if (cashNewestTones==null){
            cashNewestTones = new MutableLiveData<>();
        }
        api.getNewestTones().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedTonesList.setValue(response.body());
                    tonesList.setValue(response.body());
                    cashNewestTones.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {
            }
        });
    }
    /**
     * Variant of loadNewestTones2 with a simpler test and no return value. It only checks whether
     * cashNewestTones is null, and both branches write recommendedTonesList alone, leaving
     * tonesList untouched.
     */
    public void loadNewestTones() {
        Log.e("????????????", "loadRecommendedTones: " );
        if (cashNewestTones==null) {
            cashNewestTones = new MutableLiveData<>();
            api.getNewestTones().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedTonesList.setValue(response.body());
                        cashNewestTones.setValue(response.body());
                    } catch (Exception | Error e) {}
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {}
            });
        } else {
            // Runs whenever the field exists, even if its request has not answered yet. A second
            // call made before the answer therefore sets recommendedTonesList to null until the
            // response arrives.
            recommendedTonesList.setValue(cashNewestTones.getValue());
        }
    }

    /**
     * Follows the size-checked pattern of loadPopularTones and writes both tone lists.
     */
    public boolean loadNewestTones2() {
        Log.e("????????????", "loadPopularTones: " );
        if (cashNewestTones!=null&&cashNewestTones.getValue()!=null&&cashNewestTones.getValue().size()>=1){
            Log.e("????????????", "loadPopularTones: else" );
            recommendedTonesList.setValue(cashNewestTones.getValue());
            tonesList.setValue(cashNewestTones.getValue());
            return true;
        } else {
            cashNewestTones = new MutableLiveData<>();
            api.getNewestTones().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedTonesList.setValue(response.body());
                        tonesList.setValue(response.body());
                        cashNewestTones.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                }
            });
            Log.e("????????????", "loadPopularTones: if" );
            return false;
        }

    }

    /**
     * Like loadNewestTones, it reuses cashNewestAlarms whenever the field exists, whatever its
     * value; on a miss it requests and fills both alarm lists.
     */
    public void loadNewestAlarms() {
        Log.e("????????????", "loadRecommendedTones: " );
        if (cashNewestAlarms==null){
            cashNewestAlarms = new MutableLiveData<>();
            api.getNewestAlarms().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedAlarmsList.setValue(response.body());
                        if (alarmList!=null)alarmList.setValue(response.body());
                        cashNewestAlarms.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
        }else {
            recommendedAlarmsList.setValue(cashNewestAlarms.getValue());
            alarmList.setValue(cashNewestAlarms.getValue());
        }

    }

    /**
     * Always requests the newest alarms and overwrites both alarm lists and cashNewestAlarms.
     */
    public  void refreshNewestAlarms(){
        if (cashNewestAlarms==null){
            cashNewestAlarms = new MutableLiveData<>();
        }
        api.getNewestAlarms().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedAlarmsList.setValue(response.body());
                    alarmList.setValue(response.body());
                    cashNewestAlarms.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Always requests the newest notifications and becomes the current notification call, so a
     * slower earlier request for another sort no longer reaches the shown list.
     */
    public  void refreshNewestNotification(){
        if (cashNewestNotification == null) {
            cashNewestNotification = new MutableLiveData<>();

        }
        Log.e("????????????", "loadRecommendedTones: ");
            (notificationsCall = api.getNewestNotifications()).enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        if (call == notificationsCall) recommendedNotificationsList.setValue(response.body());
                        cashNewestNotification.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });

    }

    /**
     * Uses a null-only check, as loadNewestTones does: an existing cashNewestNotification is shown
     * even before its first answer has arrived.
     */
    public void loadNewestNotification() {
        if (cashNewestNotification == null) {
            cashNewestNotification = new MutableLiveData<>();
            Log.e("????????????", "loadRecommendedTones: ");
            (notificationsCall = api.getNewestNotifications()).enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        if (call == notificationsCall) recommendedNotificationsList.setValue(response.body());
                        cashNewestNotification.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
        }else {
            // Clearing the current call keeps any notification request still in flight from
            // overwriting the list shown from the cash field.
            notificationsCall = null;
            recommendedNotificationsList.setValue(cashNewestNotification.getValue());
        }

    }

    /**
     * Personalised newest wallpapers. It observes the personalisation rows through context and
     * joins their getI1 values into a category filter, as loadRandomWallpapers does. The answer is
     * shown without being kept in any cash field, and each call registers one more observer.
     */
    public void loadNewestWallpapers() {
            repository.getPersonalizationList().observe((LifecycleOwner) context, new Observer<List<Personalisation>>() {
                @Override
                public void onChanged(List<Personalisation> personData) {
                    String categories = "";
                    for (int i = 0; i < personData.size(); i++) {
                        Log.e("personData!!!123", "1a: " + personData.get(i).getI1() + " - 2a: " + personData.get(i).getI2() + " - 3a: " + personData.get(i).getI3());
                        if (i < personData.size() - 1) {
                            categories += "category='" + personData.get(i).getI1() + "' or ";
                        } else {
                            categories += "category='" + personData.get(i).getI1() + "'";}
                    }
                    Log.e("personData!!!123", categories);
                    api.getPersonalizationWallpapersNewest("media_type='i' and ( " + categories + " )").enqueue(
                            new Callback<List<MediaModel>>() {
                                @Override
                                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                                    try{
                                        if (response != null && response.body() != null){
                                            recommendedWallpapersList.setValue(response.body());
                                            Log.e("personTest123", "onResponse: "+"size" + response.body().size() );
                                        for (int i = 0; i < response.body().size(); i++) {
                                                Log.e("personTest123", "onResponse: "+ response.body().get(i).getFile_name()+" cat: "+response.body().get(i).getCategory() );
                                            }
                                        }
                                    } catch (Exception | Error e) {
                                    }
                                }
                                @Override
                                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                                    Log.e("personTest123", "onResponse: "+ t );
                                }
                            }
                    );
                }
            });
    }

    /**
     * Non-personalised newest wallpapers. The callback checks the shown list for null itself, so
     * it writes nothing after clearRecommendedWallpaperList.
     */
    public void loadNewestWallpapers2() {
        Log.e("????????????", "loadRecommendedTones: ");
        api.getNewestWallpapers().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try{
                    if (response != null && response.body() != null && recommendedWallpapersList!= null){
                        recommendedWallpapersList.setValue(response.body());
                    }
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                Log.e("personTest123", "onResponse: "+ t );
            }
        });
    }

    /**
     * Returns true when cashPopulardTones had items and both tone lists were set from it, and
     * false when a request was started to fill them.
     */
    public boolean loadPopularTones() {
        Log.e("????????????", "loadPopularTones: " );
        if (cashPopulardTones!=null&&cashPopulardTones.getValue()!=null&&cashPopulardTones.getValue().size()>=1){
            Log.e("????????????", "loadPopularTones: else" );
            recommendedTonesList.setValue(cashPopulardTones.getValue());
            tonesList.setValue(cashPopulardTones.getValue());
            return true;
        } else {
            cashPopulardTones = new MutableLiveData<>();
            api.getPopularTones().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        recommendedTonesList.setValue(response.body());
                        tonesList.setValue(response.body());
                        cashPopulardTones.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                }
            });
            Log.e("????????????", "loadPopularTones: if" );
            return false;
        }

    }
    /**
     * Always requests popular tones and overwrites both tone lists and cashPopulardTones.
     */
    public void refreshPopularTones(){
        if (cashPopulardTones == null){
            cashPopulardTones = new MutableLiveData<>();
        }
        api.getPopularTones().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedTonesList.setValue(response.body());
                    tonesList.setValue(response.body());
                    cashPopulardTones.setValue(response.body());
                } catch (Exception | Error e) {}
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Popular alarms, with the same cash-hit-or-request logic as the other alarm loads.
     */
    public boolean loadPopularAlarms() {
        if (cashPopulardAlarms!=null && cashPopulardAlarms.getValue()!=null&& cashPopulardAlarms.getValue().size()>=1){
            recommendedAlarmsList.setValue(cashPopulardAlarms.getValue());
            alarmList.setValue(cashPopulardAlarms.getValue());
            return true;
        } else {
            cashPopulardAlarms = new MutableLiveData<>();
            api.getPopularAlarms().enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        // Writes only when a body came back and every target exists. A non-2xx
                        // answer leaves the lists and cashPopulardAlarms unchanged, and since the
                        // holder's value stays unset, the next load call requests again.
                        if (response != null && response.body() != null && recommendedAlarmsList != null && alarmList != null && cashPopulardAlarms != null) {
                            recommendedAlarmsList.setValue(response.body());
                            alarmList.setValue(response.body());
                            cashPopulardAlarms.setValue(response.body());
                        }
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                }
            });
            return false;
        }

    }

    /**
     * Always requests popular alarms and overwrites both alarm lists and cashPopulardAlarms.
     */
    public void refreshPopularAlarms(){
        if (cashPopulardAlarms == null){
            cashPopulardAlarms = new MutableLiveData<>();
        }
        api.getPopularAlarms().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedAlarmsList.setValue(response.body());
                    alarmList.setValue(response.body());
                    cashPopulardAlarms.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Always requests popular notifications and takes over notificationsCall, so only its answer,
     * or that of a later request, reaches the shown list.
     */
    public void refreshPopularNotification() {
        Log.e("????????????", "loadRecommendedTones: ");
        if (cashPopularNotification == null){
            cashPopularNotification = new MutableLiveData<>();
        }
        (notificationsCall = api.getPopularNotifications()).enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    if (call == notificationsCall) recommendedNotificationsList.setValue(response.body());
                    cashPopularNotification.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Returns true when cashPopularNotification had items. That branch also clears
     * notificationsCall, so a request still running cannot overwrite the list just shown.
     */
    public boolean loadPopularNotification(){
        Log.e("????????????", "loadRecommendedTones: " );
        if (cashPopularNotification!=null&&cashPopularNotification.getValue()!=null&&cashPopularNotification.getValue().size()>=1){
            notificationsCall = null;
            recommendedNotificationsList.setValue(cashPopularNotification.getValue());
            return true;
        } else {
            cashPopularNotification = new MutableLiveData<>();
            (notificationsCall = api.getPopularNotifications()).enqueue(new Callback<List<MediaModel>>() {
                @Override
                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                    try {
                        if (call == notificationsCall) recommendedNotificationsList.setValue(response.body());
                        cashPopularNotification.setValue(response.body());
                    } catch (Exception | Error e) {
                    }
                }

                @Override
                public void onFailure(Call<List<MediaModel>> call, Throwable t) {

                }
            });
            return false;
        }

    }



    /**
     * Personalised popular wallpapers. On a miss it observes the personalisation rows, builds the
     * getI1 filter and sends it through getPersonalizationTones, the endpoint
     * loadPersonalizationWallpapers also uses. The answer fills the shown list and
     * cashPopulardWallpapers, and the method returns false at once.
     */
    public boolean loadPopularWallpapers() {
        Log.e("onChanged:","loadPopularWallpapers: ");

        if (cashPopulardWallpapers!=null&&cashPopulardWallpapers.getValue()!=null&&cashPopulardWallpapers.getValue().size()>=1){
            recommendedWallpapersList.setValue(cashPopulardWallpapers.getValue());
            return true;
        } else {
            cashPopulardWallpapers = new MutableLiveData<>();
            repository.getPersonalizationList().observe((LifecycleOwner) context, new Observer<List<Personalisation>>() {
                @Override
                public void onChanged(List<Personalisation> personData) {
                    Log.e("personData!!!123", "onResponse: " + personData.size());
                    String categories = "";
                    for (int i = 0; i < personData.size(); i++) {
                        Log.e("personData!!!123", "1a: " + personData.get(i).getI1() + " - 2a: " + personData.get(i).getI2() + " - 3a: " + personData.get(i).getI3());
                        if (i < personData.size() - 1) {
                            categories += "category='" + personData.get(i).getI1() + "' or ";
                        } else {
                            categories += "category='" + personData.get(i).getI1() + "'";
                        }
                    }
                    Log.e("personData!!!123", categories);
                    api.getPersonalizationTones("media_type='i' and ( " + categories + " )").enqueue(
                            new Callback<List<MediaModel>>() {
                                @Override
                                public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                                    try{
                                        Log.e("personTest123", "onResponse: ");
                                        if (response != null && response.body() != null){
                                            recommendedWallpapersList.setValue(response.body());
                                            cashPopulardWallpapers.setValue(response.body());
                                            Log.e("personTest123", "onResponse: "+"size" + response.body().size() );
                                            for (int i = 0; i < response.body().size(); i++) {
                                                Log.e("personTest123", "onResponse: "+ response.body().get(i).getFile_name()+" cat: "+response.body().get(i).getCategory() );
                                            }
                                        }
                                    } catch (Exception | Error e) {
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                                    Log.e("personTest123", "onResponse: "+ t );
                                }
                            }
                    );
                }
            });
            return false;
        }

    }
    /**
     * Always requests the plain popular list, without personalisation, and overwrites
     * cashPopulardWallpapers. A later loadPopularWallpapers cash hit therefore shows this plain
     * list rather than the personalised one.
     */
    public void refreshPopularWallpapers(){
        if (cashPopulardWallpapers == null){
            cashPopulardWallpapers = new MutableLiveData<>();
        }
        api.getPopularWallpapers().enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    recommendedWallpapersList.setValue(response.body());
                    cashPopulardWallpapers.setValue(response.body());
                } catch (Exception | Error e) {
                }
            }

            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Only creates the holder; loadUserWallpapers is what fills it.
     */
    public LiveData<List<MediaModel>> getUserWallpapers() {
        if (userWallpapers == null) {
            userWallpapers = new MutableLiveData<>();
        }
        return userWallpapers;
    }

    public LiveData<List<MediaModel>> getUserRingtones() {
        if (userRingtones == null) {
            userRingtones = new MutableLiveData<>();
        }
        return userRingtones;
    }

    /**
     * Creates its holder if needed, so it works before getUserWallpapers has been called. Example
     * filter for user 42: media_type='i'  and user='42', with the double space kept as written.
     */
    public void loadUserWallpapers(String userId) {
        if (userWallpapers==null)userWallpapers = new MutableLiveData<>();
        api.getUserWallpapers("media_type='i'  and user='"+ userId +"'").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    userWallpapers.setValue(response.body());
                    // The log runs after setValue, so a null body still reaches observers before
                    // the size call throws and the catch ends the callback.
                    Log.e("123456789", "onResponse: " + response.body().size()+"  id: "+ userId  );
                } catch (Exception | Error e) {
                }
            }
            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {
                Log.e("123456789", "onResponse: error " + t + "  id: "+ userId  );
            }
        });
    }

    /**
     * Sends a media_type='a' filter through the getUserWallpapers endpoint, the same one
     * loadUserWallpapers uses, and puts the answer in userRingtones.
     */
    public void loadUserRingtones(String userId) {
        if (userRingtones==null)userRingtones = new MutableLiveData<>();
        api.getUserWallpapers("media_type='a'  and user='"+ userId +"'").enqueue(new Callback<List<MediaModel>>() {
            @Override
            public void onResponse(Call<List<MediaModel>> call, Response<List<MediaModel>> response) {
                try {
                    userRingtones.setValue(response.body());
                    Log.e("123456789", "onResponse ringtones: " + response.body().size()+"  id: "+ userId );
                } catch (Exception | Error e) {
                }
            }
            @Override
            public void onFailure(Call<List<MediaModel>> call, Throwable t) {

            }
        });
    }

    public void loadInterstitialAd() {

    }

    public void setInterstitialAd(){

    }
}
