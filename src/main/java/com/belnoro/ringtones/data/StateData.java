/*
 * Keeps small pieces of app state as key-value pairs in the private SharedPreferences file
 * STATE_DATA. Each setter opens the file, writes one key and calls apply(), which updates the
 * in-memory copy at once and writes to disk in the background, so a getter called right afterwards
 * already sees the new value. Each getter reads its key with a fixed default for when the key was
 * never written. Every method works through the Context given to the constructor, and no other
 * state is held between calls.
 */
package com.belnoro.ringtones.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnoro.ringtones.R;

public class StateData {
    /**
     * Used only to open the preferences file; every method reopens it by name instead of holding a
     * SharedPreferences reference.
     */
    private Context context;

    public StateData(Context context) {
        this.context = context;
    }

    public void setAutoplay(boolean isAutoplay){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAutoplay", isAutoplay);
        editor.apply();
    }

    public boolean isAutoplay(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Autoplay is off until setAutoplay(true) has been stored.
            return prefs.getBoolean("isAutoplay", false);
        }else return true;
    }

    public void setLoop(boolean isLoop){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isLoop", isLoop);
        editor.apply();
    }

    public boolean isLoop(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            return prefs.getBoolean("isLoop", false);
        }else return true;
    }

    public void setTheme(int appTheme){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appTheme", appTheme);
        editor.apply();
    }

    public int getTheme(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Holds a style resource id; a fresh install with nothing stored gets
            // R.style.LightTheme.
            return prefs.getInt("appTheme", R.style.LightTheme);
        }else return 0;
    }

    public void setPersonalization(boolean isPersonalization){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isPersonalization", isPersonalization);
        editor.apply();
    }

    public boolean isPersonalization(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            return prefs.getBoolean("isPersonalization", false);
        }else return true;
    }

    public void setFirstRun(boolean isFirstRun){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstRun", isFirstRun);
        editor.apply();
    }

    public boolean isFirstRun(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Unlike the other flags, first run defaults to true, so a fresh install reports true
            // until setFirstRun(false) is stored.
            return prefs.getBoolean("isFirstRun", true);
        }else return true;
    }

    public void setLogin(boolean isLogin){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.apply();
    }

    public boolean isLogin(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Login state lives under its own key; setting it leaves userId, userName and
            // userImage unchanged.
            return prefs.getBoolean("isLogin", false);
        }else return true;
    }

    public void setUserId(String userId){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    public String getUserId(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // An empty string is returned when no user id was stored.
            return prefs.getString("userId", "");
        }else return "";
    }

    public void setPlayerVariant(int playerVariant){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("playerVariant", playerVariant);
        editor.apply();
    }

    public int getPlayerVariant(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Variant 0 is returned until setPlayerVariant stores another value.
            return prefs.getInt("playerVariant", 0);
        }else return 0;
    }

    public void setVariant(boolean setVariant){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setVariant", setVariant);
        editor.apply();
    }

    public boolean isSetVariant(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // This flag has its own key and is not changed by setPlayerVariant.
            return prefs.getBoolean("setVariant", false);
        }else return false;
    }

    /**
     * Stores the count exactly as passed; nothing is incremented here, so raising it takes a read
     * through getNumberOfRun followed by a write.
     */
    public void setNumberOfRun(int numberOfRun){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("numberOfRun", numberOfRun);
        editor.apply();
    }

    public int getNumberOfRun(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            return prefs.getInt("numberOfRun", 0);
        }else return 0;
    }

    public void setUsername(String userName){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userName", userName);
        editor.apply();
    }

    public String getUsername(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // As with getUserId, an empty string means that no name was stored.
            return prefs.getString("userName", "");
        }else return "";
    }

    public void setUserImage(String image){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userImage", image);
        editor.apply();
    }

    public String getUserImage(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            return prefs.getString("userImage", "");
        }else return "";
    }

    /**
     * Each purchase is one boolean under a key made of premiumSound plus the argument, e.g. "1.99"
     * gives premiumSound1.99; a null argument gives premiumSoundnull by string concatenation.
     */
    public void addPremiumSound(String price){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("premiumSound" + price, true);
        editor.apply();
    }

    public void removePremiumSound(String price){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removal writes false instead of deleting the key, so isPurshased returns false both
        // after removal and for a key that was never written.
        editor.putBoolean("premiumSound" + price, false);
        editor.apply();
    }

    public boolean isPurshased(String price){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Builds the same key as addPremiumSound, so the argument must match the string passed
            // there exactly.
            return prefs.getBoolean("premiumSound" + price, false);
        }else return false;
    }

    public void setSubscribed(boolean subscribed){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isSubscribed", subscribed);
        editor.apply();
    }

    public boolean isSubscribed(){
        SharedPreferences prefs = context.getSharedPreferences("STATE_DATA", Context.MODE_PRIVATE);
        if(prefs != null){
            // Subscription state defaults to false and is stored apart from the per-sound purchase
            // flags.
            return prefs.getBoolean("isSubscribed", false);
        }else return false;
    }
}
