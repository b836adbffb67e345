/*
 * Walks the customer-info screen through registration and mobile verification, and a second path
 * where the number already has an account. State is read from the default shared preferences
 * (Customer_ID, Customer_Mobile_No, Customer_Mobile_No_Verified, App_Language) and from the
 * backend's customer and reward records. Each network step is awaited with waitFor or
 * waitForProgress before the next check.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.clickText;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitFor;
import static com.mivizo.drchef.TestSupport.waitForProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest {

    /**
     * The same preferences the app writes, read again after each step.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void registersVerifiesAndEarnsTheVerificationReward() {
        MainActivity main = launchAndSync().get();
        // The rewards button on the home screen opens this screen.
        main.findViewById(R.id.btn_Rewards_Portrait).performClick();
        CustomerInfoActivity activity = Robolectric.buildActivity(CustomerInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = activity.getWindow().getDecorView();

        // Rewards need a registered customer, so the first tap only shows a toast.
        clickText(root, "My rewards");
        assertEquals(activity.getString(R.string.toast_You_Are_Not_Registered_Yet), toastText());

        // An eight-digit number from 30000000 to 49999999, random so that reruns register a new
        // customer.
        String mobile = String.valueOf(30000000 + new Random().nextInt(20000000));
        clickText(root, "Register your mobile");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_Customer_Mobile_No)).setText(mobile);
        // The name is checked after the number, so a dialog holding only the mobile is refused.
        dialog.findViewById(R.id.btn_Confirm_Registration).performClick();
        assertEquals(activity.getString(R.string.toast_Please_Provide_Name), toastText());
        ((EditText) dialog.findViewById(R.id.edt_Customer_Nick_Name)).setText("Omar");
        dialog.findViewById(R.id.btn_Confirm_Registration).performClick();
        // Customer_ID stays "0" until the registration answer is stored.
        waitFor("the registration", () -> !prefs.getString("Customer_ID", "0").equals("0"));
        String id = prefs.getString("Customer_ID", "");
        // The backend keeps the number with the 974 prefix, and the screen shows it the same way.
        assertEquals(id, backend().customerByMobile("974" + mobile).get("Customer_ID"));
        assertEquals("974" + mobile, ((TextView) activity.findViewById(R.id.tv_Customer_Mobile_No)).getText().toString());
        assertEquals("Omar", ((TextView) activity.findViewById(R.id.tv_Customer_Nick_Name)).getText().toString());
        // Once the customer is registered, the register section is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ly_Register_Now).getVisibility());

        clickText(root, "My rewards");
        // A registered but unverified customer is still kept from rewards, with a different toast.
        assertEquals(activity.getString(R.string.toast_Please_Verify_Your_Mobile_Number_First), toastText());

        // The backend's code with a digit added cannot match, so the first attempt must fail and
        // leave the flag "False".
        String code = backend().codeFor(id);
        verify(activity, code + "9");
        assertEquals("Error, Wrong verification code", toastText());
        assertEquals("False", prefs.getString("Customer_Mobile_No_Verified", ""));
        // The correct code sets the flag in both the preferences and the backend, and hides the
        // verify section.
        verify(activity, code);
        assertEquals("True", prefs.getString("Customer_Mobile_No_Verified", ""));
        assertEquals("True", backend().customerByMobile("974" + mobile).get("Verified"));
        assertEquals(View.GONE, activity.findViewById(R.id.ly_Verify_Mobile).getVisibility());
        // The reward toast can arrive after the verification answer, so it is awaited; the record
        // must carry 50 points and the reason code asserted.
        waitFor("the verification reward", () -> "You've Got 50 TFO Rewards".equals(toastText()));
        assertTrue(backend().rewards.stream().anyMatch(r -> id.equals(r.get("Customer_ID"))
                && "50".equals(r.get("Reward_Points")) && "Reward_Reason_0001".equals(r.get("Reward_Reason"))));
    }

    @Test
    public void duplicateMobileMovesTheExistingAccountAndLanguageIsStored() {
        backend();
        // Opened directly with only the language extra, without a sync.
        CustomerInfoActivity activity = Robolectric.buildActivity(CustomerInfoActivity.class,
                new Intent().putExtra("Current_Language", "en")).setup().get();
        View root = activity.getWindow().getDecorView();

        clickText(root, "Register your mobile");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Typed with the international prefix: the app sends it as 974 and the local number.
        ((EditText) dialog.findViewById(R.id.edt_Customer_Mobile_No)).setText("0097455501234");
        ((EditText) dialog.findViewById(R.id.edt_Customer_Nick_Name)).setText("Sara");
        dialog.findViewById(R.id.btn_Confirm_Registration).performClick();
        // A Duplicate answer shows a dialog asking to move the account; confirming it makes this
        // phone use the existing id 1001.
        waitFor("the Duplicate answer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_Move_Account_Question) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Confirm_Registration).performClick();
        waitFor("the moved account", () -> prefs.getString("Customer_ID", "0").equals("1001"));
        assertEquals("97455501234", prefs.getString("Customer_Mobile_No", ""));
        // The moved account starts unverified.
        assertEquals("False", prefs.getString("Customer_Mobile_No_Verified", ""));

        clickText(root, "App language");
        // Choosing Arabic stores the language and restarts MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Choose_Arabic).performClick();
        assertEquals("ar", prefs.getString("App_Language", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Enters the code in the verify dialog and waits until the screen has the answer. */
    private static void verify(CustomerInfoActivity activity, String code) {
        // Each call opens a fresh verify dialog, so one helper serves both the wrong code and the
        // right one.
        clickText(activity.getWindow().getDecorView(), "Verify your mobile");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_Customer_Secret)).setText(code);
        dialog.findViewById(R.id.btn_Confirm_Verification).performClick();
        waitForProgress("the verification");
    }
}
