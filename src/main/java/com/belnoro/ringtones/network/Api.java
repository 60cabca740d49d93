/*
 * Retrofit service interface in which each method describes one HTTP request, and the returned
 * Call does nothing until it is executed or enqueued. Read methods fix the column list, filter and
 * sort order in constant query strings and declare MediaModel, CategoryModel, PersonalizationModel
 * or UserModel lists as results, while write and upload methods return the raw ResponseBody.
 * Retrofit URL-encodes each @Query argument and appends it after the fixed query, so a name
 * already in the path gains a second pair rather than being replaced.
 */
package com.belnoro.ringtones.network;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Api {
    String BASE_URL = "https://api.example/";

    @GET("srv/service.php?q=id,url")
    Call<List<MediaModel>> getAllData();

    /**
     * Tone queries keep wheref=media_type with wheres=A and differ only in orderby: liked here,
     * none for recommended, and date_c for newest.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A&orderby=liked")
    Call<List<MediaModel>> getPopularTones();

    /**
     * The recommended and newest tone URLs are repeated verbatim by the alarm and notification
     * methods, so those methods return the same data.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A")
    Call<List<MediaModel>> getRecommendedTones();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A&orderby=date_c")
    Call<List<MediaModel>> getNewestTones();

    /**
     * Sends querylike.php a fixed, already percent-encoded wherefull condition on media_type and
     * our_choice, sorted by viewed; getOurChoiceAlarms sends the identical request.
     */
    @GET("srv/querylike.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&orderby=viewed&wherefull=media_type=%27a%27%20%20and%20our_choice=%27y%27%20")
    Call<List<MediaModel>> getOurChoiceTones();

    /**
     * getTopAudioCategories and getAudioCategories fetch the same static JSON file, and the two
     * image-category methods below likewise share one file.
     */
    @GET("sets/cat_a.json")
    Call<List<CategoryModel>> getTopAudioCategories();

    @GET("sets/cat_a.json")
    Call<List<CategoryModel>> getAudioCategories();

    @GET("sets/person.json")
    Call<List<PersonalizationModel>> getPersonalizations();

    @GET("sets/cat_i.json")
    Call<List<CategoryModel>> getTopImageCategories();

    @GET("sets/cat_i.json")
    Call<List<CategoryModel>> getImageCategories();


    /**
     * The caller supplies the whole wherefull condition, and Retrofit encodes it, so it must be
     * passed unencoded.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type")
    Call<List<MediaModel>> getCategoryTones(@Query("wherefull") String url);

    /**
     * Alarm queries use the same filter as the tone queries, but popular alarms sort by viewed
     * instead of liked.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A&orderby=viewed")
    Call<List<MediaModel>> getPopularAlarms();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A")
    Call<List<MediaModel>> getRecommendedAlarms();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A&orderby=date_c")
    Call<List<MediaModel>> getNewestAlarms();

    @GET("srv/querylike.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&orderby=viewed&wherefull=media_type=%27a%27%20%20and%20our_choice=%27y%27%20")
    Call<List<MediaModel>> getOurChoiceAlarms();

    /**
     * The popular and our-choice notification requests are identical and leave artist and
     * artist_portfolio out of the select list.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=A&orderby=viewed")
    Call<List<MediaModel>> getPopularNotifications();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A")
    Call<List<MediaModel>> getRecommendedNotifications();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=A&orderby=date_c")
    Call<List<MediaModel>> getNewestNotifications();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=A&orderby=viewed")
    Call<List<MediaModel>> getOurChoiceNotifications();

    @GET("srv/query.php?select=id,real_file_name,date_c,category,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=media_type&wheres=I&wheref=category")
    Call<List<MediaModel>> getCategoriesRingtones(@Query("wheres") String url);

    @GET(" srv/querylike.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&orderby=date_c")
    Call<List<MediaModel>> getUserWallpapers(@Query("wherefull") String url);

    /**
     * Personalization queries take a wherefull condition built by the caller; tones sort by
     * viewed, popular wallpapers by real_file_name and newest wallpapers by date_c.
     */
    @GET("srv/querylike.php?select=id,file_name,real_file_name,date_c,category,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&orderby=viewed")
    Call<List<MediaModel>> getPersonalizationTones(@Query("wherefull") String url);

    @GET("srv/querylike.php?select=id,file_name,real_file_name,date_c,category,length,liked,disliked,user,licence,licence_url,category,tags&orderby=real_file_name")
    Call<List<MediaModel>> getPersonalizationWallpapersPopular(@Query("wherefull") String url);

    @GET("srv/querylike.php?select=id,file_name,real_file_name,date_c,category,length,liked,disliked,user,licence,licence_url,category,tags&orderby=date_c")
    Call<List<MediaModel>> getPersonalizationWallpapersNewest(@Query("wherefull") String url);

    /**
     * Search sends the argument as wheres against wheref=file_name on querylike.php.
     */
    @GET("srv/querylike.php?select=id,file_name,media_type,real_file_name,date_c,user,licence,length,licence_url,category,tags,artist,artist_portfolio,media_type&wheref=file_name")
    Call<List<MediaModel>> searchQuery(@Query("wheres") String url);

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=I&orderby=date_c")
    Call<List<MediaModel>> getNewestWallpapers();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=I&orderby=viewed")
    Call<List<MediaModel>> getPopularWallpapers();

    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=I&orderby=viewed")
    Call<List<MediaModel>> getOurChoiceWallpapers();

    /**
     * The sort column is chosen per call, because the argument becomes orderby, for example date_c
     * or viewed as the other wallpaper queries use.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=I")
    Call<List<MediaModel>> getRecommendedWallpapers(@Query("orderby") String url);

    /**
     * Has the same duplicate-key shape as getCategoriesRingtones: the argument is appended as a
     * second wheres after wheref=category.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,category,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=I&wheref=category")
    Call<List<MediaModel>> getCategoriesWallpapers(@Query("wheres") String url);

    /**
     * The same as getRecommendedWallpapers without an orderby, so the request specifies no row
     * order.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags,media_type&wheref=media_type&wheres=I")
    Call<List<MediaModel>> getRandomWallpapers();

    /**
     * Has no media_type filter or column, so the caller's wherefull condition is the only
     * condition sent.
     */
    @GET("srv/query.php?select=id,real_file_name,date_c,file_name,length,liked,disliked,user,licence,licence_url,category,tags")
    Call<List<MediaModel>> getCategoryWallpapers(@Query("wherefull") String url);

    @GET("srv/querylike.php?select=id,file_name,real_file_name,date_c,category,length,liked,disliked,user,licence,licence_url,category,tags,artist,artist_portfolio,media_type&orderby=viewed")
    Call<List<MediaModel>> getFavorites(@Query("wherefull") String url);

    /**
     * Sends imageheight and real_file_name as query parameters and returns the raw body, which the
     * caller must read and close.
     */
    @GET("sets/imagelink.php?")
    Call<ResponseBody> getImageForScreen(@Query("imageheight") String maxHeight, @Query("real_file_name") String url);

    /**
     * Sends the user id and names as query parameters plus a raw request body, with a Keep-Alive
     * header fixed at declaration.
     */
    @Headers("Connection: Keep-Alive")
    @POST("srv/userw.php")
    Call<ResponseBody> registration(@Query("id") String id,  @Query("name")String name, @Query("surname") String surname, @Query("nickname") String nickname, @Body RequestBody requestBody);

    @Headers("Connection: Keep-Alive")
    @POST("srv/userw.php")
    Call<ResponseBody> registration2(@Query("id") String id, @Query("name") String name, @Query("surname") String surname, @Query("nickname") String nickname);

    @GET("srv/userr.php")
    Call<List<UserModel>> getUser(@Query("id") String id);

    //for updating fields in table media
    @POST("sets/usage.php")
    Call<ResponseBody> update(@Query("id") String id, @Query("field") String fieldsToUpdate, @Query("change") String values);

    /**
     * Upload metadata travels entirely in query parameters (size, length and isadult as strings),
     * while the file content is the raw body.
     */
    @Headers("Connection: Keep-Alive")
    @POST("sets/uploadmedia.php")
    Call<ResponseBody> addRecord(@Query("file_name") String fileName, @Query("media_type") String mediaType, @Query("user") String user, @Query("category") String category, @Query("tags") String tags, @Query("size") String size, @Query("length") String length, @Query("isadult") String isAdult, @Body RequestBody requestBody);

    @POST("sets/uploadmedia.php")
    Call<ResponseBody> postTest();

    @Multipart
    @POST("sets/uploadmedia.php")
    Call<ResponseBody> upload(@Part MultipartBody.Part image);

    @Multipart
    @POST("sets/uploadmedia.php")
    Call<ResponseBody> upload2(@Part("file_name") RequestBody file_name, @Part MultipartBody.Part image);

    @Multipart
    @POST("sets/uploadmedia.php")
    Call<ResponseBody> uploadAttachment(@Part MultipartBody.Part filePart);

    /**
     * Each map entry becomes one multipart part named by its key.
     */
    @Multipart
    @POST("sets/uploadmedia.php")
    Call<ResponseBody> uploadFile(@PartMap Map < String, RequestBody > params );

    @Multipart
    @POST("retrofit_example/upload_image.php")
    Call<ResponseBody> uploadFile3(@Part MultipartBody.Part file, @Part("file") RequestBody name);

    @GET
    Call<ResponseBody> download(@Url String url);
}
