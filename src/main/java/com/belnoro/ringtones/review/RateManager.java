/*
 * Runs a staged rating prompt over an Activity and keeps its state in a private SharedPreferences
 * file. A caller counts sessions with setSessionCount and checks canShowReview, which allows the
 * prompt only at sessions 3, 6, 9, 12 and 20, only once per instance, and only until the user opts
 * out. In the first dialog, yes leads to a second dialog and no leads to a feedback form. The
 * second dialog can start the Play in-app review, open the feedback form, or close for later.
 * Sending or closing feedback and accepting the review each stop further asking, while "later"
 * leaves asking on.
 */
package com.belnoro.ringtones.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.belnoro.ringtones.R;

import java.util.Locale;
import java.util.Random;

public class RateManager {

    /**
     * Name of the SharedPreferences file that holds the askForReview, sessionCount and flow keys.
     */
    public static final String STATE_DATA = "RATE_MANAGER_DATA";

    private Dialog reviewMainDialog;
    private Dialog reviewSecondDialog;
    private Dialog feedbackDialog;

    private Activity mActivity;
    /**
     * Set when the first dialog opens. After that, canShowReview returns false for the rest of
     * this instance's life, even if the session count still qualifies.
     */
    private boolean showedInThisSession=false;

    private ReviewManager reviewManager;

    public RateManager(Activity activity) {

        mActivity = activity;

        // A flow of -1 means none is stored yet. A random 0 or 1 is then saved once, so later
        // launches read the same value back instead of drawing again.
        if (getFlow() == -1) {
            int flowType = new Random().nextInt(100) % 2;
            setFlow(flowType);

        }

        // Registered once per instance on the activity's decor view. The listener stays attached
        // for as long as that view tree lives.
        initKeyBoardListener();


    }

    /**
     * Does not consult canShowReview, so the first dialog appears whenever this is called.
     */
    public void showReviewDialog() {

        showReviewMainDialog();


    }

    public boolean canShowReview() {

        // Example: on the third counted session, with no stored opt-out and no dialog yet from
        // this instance, this returns true. At session 4, or at 21 and beyond, it returns false.
        int sessionCount = getSessionCount();
        return (!showedInThisSession && getAskForReview() && (sessionCount == 3 || sessionCount == 6 || sessionCount == 9|| sessionCount == 12 || sessionCount == 20));


    }

    public void showInAppReview() {

        // A new ReviewManager is created on each call. requestReviewFlow and launchReviewFlow are
        // asynchronous, so the log after the listener runs before either one completes. The inner
        // completion only logs and gives no sign of whether a review was left.
        final ReviewManager manager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {

                if (task.isSuccessful()) {

                    Log.e("reviewTest123", "showInAppReview: 1");


                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();


                    Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            Log.e("reviewTest123", "showInAppReview: 2");

                        }
                    });


                } else {

                    Log.e("reviewTest123", "showInAppReview: 3");

                }


            }
        });


        Log.e("reviewTest123", "showInAppReview: 4");

    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the platform baseline where 1 dp equals 1 px. For example, 20 dp at 480 dpi
        // gives 20 * 3 = 60 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public void showReviewMainDialog() {

        showedInThisSession=true;

        // Each call builds a new full-screen translucent dialog over mActivity. Its transparent
        // window background means only the layout's own views are visible.
        reviewMainDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        reviewMainDialog.setContentView(R.layout.review_main_dialog);
        reviewMainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back and outside touches do not close the dialog, so it leaves only through its buttons,
        // and each button dismisses it before opening the next step.
        reviewMainDialog.setCancelable(false);
        reviewMainDialog.setCanceledOnTouchOutside(false);
        Window window = reviewMainDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);


        TextView textView = (TextView) reviewMainDialog.findViewById(R.id.textView);

        View view = reviewMainDialog.findViewById(R.id.btn_no);
        Button button = (Button) view;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewMainDialog.dismiss();

                addFlurryEvent("" + getFlow(), "first_dialog_no");

                showFeedbackDialog();


            }
        });

        View view2 = reviewMainDialog.findViewById(R.id.btn_yes);
        Button button2 = (Button) view2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reviewMainDialog.dismiss();

                addFlurryEvent("" + getFlow(), "first_dialog_yes");

                showReviewSecondDialog();


            }
        });

        reviewMainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                Log.e("dismissTest123", "onDismiss: ");


            }
        });

        reviewMainDialog.show();

    }

    public void showFeedbackDialog() {


        // Created fresh on each call and stored in the field, which the keyboard listener reads to
        // find the block it moves.
        feedbackDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        feedbackDialog.setContentView(R.layout.feedback_dialog);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        feedbackDialog.setCancelable(false);
        feedbackDialog.setCanceledOnTouchOutside(false);
        Window window = feedbackDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);

        final EditText message = (EditText) feedbackDialog.findViewById(R.id.feedback_text);
        message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) Log.e("dialogKeyboardTest", "onFocusChange: true");
                else Log.e("dialogKeyboardTest", "onFocusChange: false");
            }
        });


        TextView textView = (TextView) feedbackDialog.findViewById(R.id.textView);



        View view2 = feedbackDialog.findViewById(R.id.btn_send);
        Button button2 = (Button) view2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The opt-out is stored before the mail chooser opens, so the prompt stops even if
                // the user backs out of sending.
                feedbackDialog.dismiss();

                setAskForReview(false);

                sendEmail(message.getText().toString());

                addFlurryEvent("" + getFlow(), "feedback_send");

            }
        });

        View view3 = feedbackDialog.findViewById(R.id.close_dialog);
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the form opts out just as sending does.
                setAskForReview(false);

                feedbackDialog.dismiss();

                addFlurryEvent("" + getFlow(), "feedback_dialog_close");


            }
        });

        feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                Log.e("dismissTest123", "onDismiss: ");

            }
        });


        feedbackDialog.show();


    }

    // Moves the feedback block up while the soft keyboard is shown and back when it hides
    private void initKeyBoardListener() {

        try {

            // Measures the activity's own window, not the dialog's. Its visible frame height
            // shrinks when the soft keyboard covers part of the screen.
            final View decorView = mActivity.getWindow().getDecorView();
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect windowVisibleDisplayFrame = new Rect();
                private int lastVisibleDecorViewHeight;


                @Override
                public void onGlobalLayout() {
                    try {
                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                        // The first layout pass only records a height. After that, a drop of more
                        // than 150 px counts as the keyboard opening and a rise of more than 150
                        // px counts as it closing. For example, going from 1800 to 1000 px gives
                        // 1800 > 1150, so the block gets a 500 px bottom margin; going from 1000
                        // back to 1800 restores a margin of 0.
                        if (lastVisibleDecorViewHeight != 0) {
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                                Log.e("keyboardTest", "SHOW");

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // The 20 dp side margins are converted for screen density, while
                                // the 500 bottom margin is used as raw pixels.
                                params.setMargins((int) convertDpToPixel(20, mActivity), 0, (int) convertDpToPixel(20, mActivity), 500);
                                // feedbackDialog is null until showFeedbackDialog has run. Any
                                // exception here lands in the empty catch below, which also skips
                                // recording the new height.
                                LinearLayout block = (LinearLayout) feedbackDialog.findViewById(R.id.block);
                                block.setLayoutParams(params);

                            } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                                Log.e("keyboardTest", "HIDE");

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins((int) convertDpToPixel(20, mActivity), 0, (int) convertDpToPixel(20, mActivity), 0);
                                LinearLayout block = (LinearLayout) feedbackDialog.findViewById(R.id.block);
                                block.setLayoutParams(params);

                            }
                        }
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    } catch (Exception ignored) {
                    } catch (Error ignored) {
                    }
                }
            });


        } catch (Exception ignored) {
        } catch (Error ignored) {
        }

    }

    public void showReviewSecondDialog() {


        // Built the same way as the first dialog. Its three buttons lead to the Play review, the
        // feedback form, or a plain dismissal.
        reviewSecondDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        reviewSecondDialog.setContentView(R.layout.review_second_dialog);
        reviewSecondDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        reviewSecondDialog.setCancelable(false);
        reviewSecondDialog.setCanceledOnTouchOutside(false);
        Window window = reviewSecondDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);


        TextView textView = (TextView) reviewSecondDialog.findViewById(R.id.textView);

        View view = reviewSecondDialog.findViewById(R.id.btn_no);
        Button button = (Button) view;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reviewSecondDialog.dismiss();

                showFeedbackDialog();

                addFlurryEvent("" + getFlow(), "second_dialog_no");



            }
        });

        View view2 = reviewSecondDialog.findViewById(R.id.btn_yes);
        Button button2 = (Button) view2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The opt-out is stored before the review is requested, so the prompt never
                // returns even if the Play flow fails or shows nothing.
                setAskForReview(false);

                reviewSecondDialog.dismiss();

                showInAppReview();

                addFlurryEvent("" + getFlow(), "second_dialog_yes");

            }
        });

        View view3 = reviewSecondDialog.findViewById(R.id.btn_later);
        Button button3 = (Button) view3;
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "Later" keeps askForReview true, so the prompt can return at the next qualifying
                // session count.
                reviewSecondDialog.dismiss();


                addFlurryEvent("" + getFlow(), "second_dialog_later");

            }
        });

        reviewSecondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                Log.e("dismissTest123", "onDismiss: ");


            }
        });


        reviewSecondDialog.show();


    }

    ///////State Manager//////////////////////////////////////////

    public void setAskForReview(boolean value) {

        // Mode 0 is MODE_PRIVATE. apply updates the in-memory values at once and writes to disk in
        // the background, so a get right afterwards sees the new value.
        SharedPreferences preferences = mActivity.getSharedPreferences(STATE_DATA, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("askForReview", value);
        editor.apply();
    }

    public boolean getAskForReview() {

        SharedPreferences preferences = mActivity.getSharedPreferences(STATE_DATA, 0);
        if (preferences != null) {
            // Defaults to true, so asking stays on until a dialog step turns it off.
            return preferences.getBoolean("askForReview", true);
        } else return true;
    }

    public void setSessionCount() {

        SharedPreferences preferences = mActivity.getSharedPreferences(STATE_DATA, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Reads the stored count and writes it back plus one, starting from 0, so the count
        // reaches 3 on the third call.
        editor.putInt("sessionCount", getSessionCount() + 1);
        editor.apply();


    }

    public int getSessionCount() {

        SharedPreferences preferences = mActivity.getSharedPreferences(STATE_DATA, 0);
        if (preferences != null) {
            return preferences.getInt("sessionCount", 0);
        } else return 0;
    }

    public void setFlow(int flow) {

        SharedPreferences preferences = mActivity.getSharedPreferences(STATE_DATA, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("flow", flow);
        editor.apply();
    }

    public int getFlow() {

        SharedPreferences preferences = mActivity.getSharedPreferences(STATE_DATA, 0);
        if (preferences != null) {
            // -1 is the not-yet-chosen marker that the constructor tests for.
            return preferences.getInt("flow", -1);
        } else return -1;
    }

    // Flurry Events******************************************************************

    private void addFlurryEvent(String name, String value) {
    }

    protected void sendEmail(String body) {
        // The user's text goes through Uri.encode, so characters such as & or = cannot end the
        // body parameter early. The package name and a version line follow the text, then the
        // recipient.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.setData(Uri.parse("mailto:?subject=" + "Feedback&body=" + Uri.encode(body) + "\n\n" + mActivity.getPackageName() + "\nversion: 34" + "&to=" + "feedback@app.example"));
        // The chooser lets the user pick which mail app handles the mailto link.
        mActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

    }

    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;
        // Copies the current configuration and changes only its locale, so the string is read in
        // the requested language without altering the app's own resources. A missing translation
        // falls back to the default resources.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(requestedLocale);
        result = context.createConfigurationContext(config).getText(resourceId).toString();
        return result;
    }


}
