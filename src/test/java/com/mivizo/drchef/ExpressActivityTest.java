/*
 * Drives the customer survey screen under Robolectric. One test reaches it from the home screen's
 * rate button, answers the synced questions and follows the answers to the backend stub. The other
 * checks that the customer screen's feedback button opens it only once preferences mark a verified
 * customer. Both start with launchAndSync, so the questions and settings are already stored. The
 * survey test reads the shared backend's answers list, so it tags its post with a unique remark to
 * find it.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivizo.drchef.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExpressActivityTest {

    /**
     * Clicks the child at the given position in the radio group with id group. Position counts
     * children in layout order, so a choice is picked by place, not by value. A position past the
     * last child gives a null child, and the click then throws a NullPointerException.
     */
    private static void answer(Activity a, int group, int position) {
        ((RadioGroup) a.findViewById(group)).getChildAt(position).performClick();
    }

    @Test
    public void surveyFromHomeShowsSyncedQuestionsRefusesGapsAndPostsAnswers() {
        Backend backend = backend();
        MainActivity home = launchAndSync().get();
        home.findViewById(R.id.btn_RateUs_Portrait).performClick();
        // Robolectric records the started intent instead of launching it, so the survey screen is
        // built from that same intent next.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), started.getComponent().getClassName());

        ExpressActivity survey = Robolectric.buildActivity(ExpressActivity.class, started).setup().get();
        // These texts come from the questions stored by the sync.
        assertEquals("How did you like the food?", ((TextView) survey.findViewById(R.id.tv_Q1Txt)).getText().toString());
        assertEquals("How likely are you to recommend us?", ((TextView) survey.findViewById(R.id.tv_Q3Txt)).getText().toString());

        // Two of three answered: refused, no comment dialog, the answers stay checked.
        answer(survey, R.id.rg1_UpDown, 0);
        answer(survey, R.id.rg2_UpDown, 1);
        // Kept so the identity check after Send can prove that the refused submit opened no new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        survey.findViewById(R.id.btn_Send).performClick();
        assertEquals(survey.getString(R.string.NotComplete), toastText());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        answer(survey, R.id.rg3_UpDown, 2);
        survey.findViewById(R.id.btn_Send).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment.isShowing());
        // nanoTime makes the remark unique, so this post can be told apart from answers that other
        // tests left in the shared backend.
        String remark = "comment " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.edt_Comments)).setText(remark);
        comment.findViewById(R.id.rb_yes).performClick();
        comment.findViewById(R.id.btn_Yes).performClick();
        assertFalse(comment.isShowing());

        // The post completes asynchronously and the thank-you toast marks its end, so the wait
        // must come before the backend is read.
        waitFor("the thank-you toast", () -> survey.getString(R.string.ThankYou_Express).equals(toastText()));
        Map<String, String> posted = null;
        // Scans a snapshot of the answers list and keeps the last record carrying this remark. If
        // none matches, posted stays null and the next assertion throws a NullPointerException.
        for (Map<String, String> a : new ArrayList<>(backend.answers)) if (remark.equals(a.get("Col_Remark"))) posted = a;
        // Child order maps to values: first "0", second "2", third "1".
        assertEquals("0", posted.get("Q1"));
        assertEquals("2", posted.get("Q2"));
        assertEquals("1", posted.get("Q3"));
        // isUrgent follows the yes choice made in the comment dialog.
        assertEquals("1", posted.get("isUrgent"));
        assertEquals("DrChef", posted.get("Client_ID"));
    }

    @Test
    public void feedbackOnCustomerScreenOpensSurveyOnlyForVerifiedCustomer() {
        launchAndSync();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)
                .putExtra("Current_Language", "en");

        // With no Customer_ID or verification flag in preferences, the feedback button only shows
        // a toast and starts nothing.
        CustomerInfoActivity guest = Robolectric.buildActivity(CustomerInfoActivity.class, start).setup().get();
        guest.findViewById(R.id.btn_Feedback).performClick();
        assertEquals(guest.getString(R.string.toast_You_Are_Not_Registered_Yet), toastText());
        assertNull(shadowOf(guest).getNextStartedActivity());

        // commit writes synchronously, and a fresh screen is built after the write, so that screen
        // sees the verified customer from its start.
        prefs.edit().putString("Customer_ID", "1001").putString("Customer_Mobile_No_Verified", "True").commit();
        CustomerInfoActivity customer = Robolectric.buildActivity(CustomerInfoActivity.class, start).setup().get();
        customer.findViewById(R.id.btn_Feedback).performClick();
        Intent started = shadowOf(customer).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), started.getComponent().getClassName());
        // The language extra from the customer screen's own intent is passed on to the survey.
        assertEquals("en", started.getStringExtra("Current_Language"));
    }
}
