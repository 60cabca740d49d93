/*
 * Walks RateManager from session counting to mailed feedback. The review may be offered only from
 * the third counted session on. Answering no in the review dialog opens a feedback dialog, and its
 * send button starts a chooser that wraps a mailto intent. After that, a new RateManager for the
 * same activity no longer offers the review, so the state it reads outlives the instance.
 */
package com.belnoro.ringtones.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belnoro.ringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @Test
    public void theThirdSessionAsksAndAnUnhappyUserMailsFeedbackOnce() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RateManager rate = new RateManager(activity);
        rate.setSessionCount();
        rate.setSessionCount();
        // Two sessions are not yet enough.
        assertFalse(rate.canShowReview());
        rate.setSessionCount();
        assertTrue(rate.canShowReview());

        rate.showReviewDialog();
        // The latest dialog is the review dialog just shown; its no button replaces it with the
        // feedback dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Too quiet");
        feedback.findViewById(R.id.btn_send).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The typed text is URL-encoded into the mailto body, with its space written as %20.
        assertTrue(mail.getDataString().startsWith("mailto:?subject=Feedback&body=Too%20quiet"));
        // A new instance reads the same stored state, so it shows that the feedback turned the
        // review off for good, not only for this object.
        assertFalse(new RateManager(activity).canShowReview());
    }
}
