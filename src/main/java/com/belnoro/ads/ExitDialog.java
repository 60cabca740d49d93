/*
 * Shows an exit prompt around ads. The constructor waits 8.3 seconds, then creates a native ad
 * helper and a medium-rectangle AdMob banner; loadedAds records which ads loaded, and only index
 * 1, the banner, is written here. showExitDialog acts as a toggle guarded by showedExit: a second
 * call while the native helper reports itself shown closes everything, otherwise it asks the
 * helper to show and falls back to the banner dialog. Both dialogs are built on first use and
 * reused, and their dismiss listeners clear showedExit so the next call shows again.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.belnoro.ringtones.Global;
import com.belnoro.ringtones.R;

public class ExitDialog {

    /**
     * Static, so it holds the banner from the latest loadAdmobBanner call of any instance.
     */
    public static AdView Adview2;
    Dialog fbBanerDialog;

    Dialog admobBanerDialog;
    Dialog noAdDialog;
    AdMobNativeExitDialogHelper adMobNativeExitDialogHelper;
    Activity mActivity;
    /**
     * Four slots; only slot 1 is set in this class, by a loaded banner, and nothing here resets
     * it.
     */
    boolean[] loadedAds;
    /**
     * True from a show request until one of the dialogs is dismissed; showExitDialog reads it to
     * choose between closing and showing.
     */
    private boolean showedExit = false;

    int firstAd = -1;


    public ExitDialog(Activity activity) {
        mActivity = activity;

        loadedAds = new boolean[4];
        for (int i = 0; i < loadedAds.length; i++) {
            loadedAds[i] = false;
        }

        // new Handler() binds to the calling thread's Looper, so the constructor needs a Looper
        // thread such as the main one. Until this runs after 8300 ms, adMobNativeExitDialogHelper
        // is null, and showExitDialog's catch blocks absorb the resulting exceptions.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadNativeAdmob();
                loadAdmobBanner();
            }
        }, 8300);


    }


    /**
     * Replaces both the helper and the banner view with fresh ones; loadedAds[1] keeps its old
     * value meanwhile.
     */
    public void reloadExitDialog() {

        loadNativeAdmob();
        loadAdmobBanner();
    }


    /**
     * True if any load flag is set, and false for a null array.
     */
    public boolean haveExitAd() {

        if (loadedAds != null) {
            for (int i = 0; i < loadedAds.length; i++) {
                if (loadedAds[i]) return true;
            }
        }
        return false;
    }

    /**
     * Counts exit attempts that found no banner, and both showNativeExitDialog and
     * showAdmobExitBanner add to it. With no banner ever loaded and the native helper always
     * refusing, calls 1 to 3 each add 2 (reaching 6). Call 4 raises it to 7, passes the
     * greater-than-5 test, shows the dialog and resets it to 0.
     */
    int notShowed = 0;

    public void showNativeExitDialog() {

        Log.e("showExitAd", "NumberOfCalls : ");
        // A false result means the native ad was not shown, so the banner dialog is tried instead.
        if (!adMobNativeExitDialogHelper.CallInterstitial(mActivity, "not used")) {
            notShowed++;
            showAdmobExitBanner();
        }
    }


    private void loadNativeAdmob() {
        // Each load drops the previous helper and its state.
        adMobNativeExitDialogHelper = new AdMobNativeExitDialogHelper(mActivity);
        adMobNativeExitDialogHelper.setInterstitialHelperInterface(new AdMobNativeExitDialogHelper.InterstitialHelperInterface() {
            @Override
            public void InterstitialClosed() {

            }

            @Override
            public void OnNativeOpened() {

            }

            @Override
            public void ImageUseInterstitialFinished() {

            }
        });
        adMobNativeExitDialogHelper.LoadAllInterstititalsOnStart();
    }

    private void loadAdmobBanner() {


        // A new AdView per load; an older one may still sit inside the banner dialog until
        // showAdmobExitBanner swaps it.
        Adview2 = new AdView(mActivity);
        Adview2.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
        Adview2.setAdSize(AdSize.MEDIUM_RECTANGLE);

        Adview2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("bannerLoaded123", "onAdLoaded: ");
                // Only success sets the flag, and a failed load leaves the earlier value.
                loadedAds[1] = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        AdRequest adRequest2 = new AdRequest.Builder()
                .build();

        Adview2.loadAd(adRequest2);

    }

    public void showAdmobExitBanner() {


        // Without a loaded banner the dialog is only shown after several skipped attempts.
        if (loadedAds[1] || notShowed > 5) {
            // Reset so the fallback count starts over after every show.
            notShowed = 0;
            // Built once and reused; a banner loaded later by reloadExitDialog replaces the old one
            // in an existing dialog.
            if (admobBanerDialog == null) {

                admobBanerDialog = new Dialog(mActivity,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                admobBanerDialog.setContentView(R.layout.custom_exit_dialog);

                admobBanerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                admobBanerDialog.setCancelable(true);
                admobBanerDialog.setCanceledOnTouchOutside(false);

                // Container the banner view is placed in.
                final LinearLayout linear = (LinearLayout) admobBanerDialog.findViewById(R.id.top_lin);

                Window window = admobBanerDialog.getWindow();
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);

                admobBanerDialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit path: the banner is detached, the activity finished and the process
                        // ended with System.exit(0).
                        admobBanerDialog.dismiss();
                        linear.removeAllViews();
                        mActivity.finish();
                        System.exit(0);
                    }
                });

                admobBanerDialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When no app can open the store link the exception is swallowed, and the
                        // dialog still closes.
                        try {

                            mActivity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")
                            ));

                        } catch (ActivityNotFoundException e) {
                        }
                        admobBanerDialog.dismiss();

                    }
                });

                admobBanerDialog.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        admobBanerDialog.dismiss();

                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                params.setMargins(0, 0, 0, 20);
                // addView throws IllegalStateException if the banner already has a parent; that is
                // caught and printed, leaving the container empty.
                try {
                    linear.removeAllViews();
                    linear.addView(Adview2, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                admobBanerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.e("dismissTest123", "onDismiss: ");
                        showedExit = false;
                    }
                });


            } else if (Adview2 != null && Adview2.getParent() == null) {
                // For a reused dialog the banner is reattached only when Adview2 has no parent,
                // which is the case after loadAdmobBanner made a new view; the old view is removed
                // first.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                params.setMargins(0, 0, 0, 20);
                LinearLayout linear = (LinearLayout) admobBanerDialog.findViewById(R.id.top_lin);
                linear.removeAllViews();
                linear.addView(Adview2, params);
            }


            // Runs for both new and reused dialogs; the dismiss listener later clears showedExit.
            admobBanerDialog.show();

        } else {
            // Counts a skipped attempt toward the greater-than-5 threshold.
            notShowed++;
        }


    }

    /**
     * A no-ad exit dialog, built once and reused; unlike the banner dialog, its exit button
     * finishes the activity without ending the process.
     */
    public void showNoAdExit() {
        if (noAdDialog == null) {
            noAdDialog = new Dialog(mActivity,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            noAdDialog.setContentView(R.layout.no_ad_exit_dialog);


            noAdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            noAdDialog.setCancelable(true);
            noAdDialog.setCanceledOnTouchOutside(false);
            final Window window = noAdDialog.getWindow();
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);

            noAdDialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noAdDialog.dismiss();
                    // Sets the shared flag in Global before the activity finishes.
                    Global.onResumeFlag = true;
                    mActivity.finish();

                }
            });

            noAdDialog.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {

                        mActivity.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));

                    } catch (ActivityNotFoundException e) {
                    }

                    noAdDialog.dismiss();


                }
            });

            noAdDialog.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noAdDialog.dismiss();
                }
            });

            noAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Lets the next showExitDialog call show again instead of closing.
                    showedExit = false;
                }
            });


        }

        noAdDialog.show();

    }


    public void showExitDialog() {

        try {
            // A second call while the native helper reports itself shown closes both ads instead.
            // Before the first load the helper is null and this throws, which is logged, and the
            // show path runs anyway.
            if (showedExit && adMobNativeExitDialogHelper.isShowed()) {
                closeExitDialog();
                showedExit = false;
                return;
            }

        } catch (NullPointerException e) {
            Log.e("CloseExitError", "showExitDialog:" + e);
        } catch (Exception e) {
            Log.e("CloseExitError", "showExitDialog2:" + e);
        }


        // Marked before the show attempt, so the flag is true even when nothing ends up on screen.
        showedExit = true;
        Log.e("CloseTest1234", "closeExitDialog: 3");
        try {
            showNativeExitDialog();
        } catch (Exception e) {
            Log.e("FBException", "showExitDialog: " + e);
        }


    }


    /**
     * Needs the helper created by loadNativeAdmob; before that it throws NullPointerException.
     */
    public void closeAdmobNative() {
        adMobNativeExitDialogHelper.closeAdmobNative();
    }

    /**
     * Does nothing when the banner dialog was never built.
     */
    public void closeAdmobBaner() {
        if (admobBanerDialog != null)
            admobBanerDialog.dismiss();
    }

    /**
     * Closes the banner dialog first, then the native ad.
     */
    public void closeExitDialog() {
        Log.e("CloseTest123", "closeExitDialog: ");
        closeAdmobBaner();
        closeAdmobNative();
    }


}
