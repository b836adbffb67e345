/*
 * Exercises the contact form opened by its explicit intent. Text typed into the form survives a
 * stop and restart, a completed form reaches the backend as a guest record, and a blank phone is
 * refused before anything is sent or queued.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.backend;
import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mivizo.drchef.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** Opens the form as its explicit intent does, fills it and presses Send. */
    static ContactsActivity send(String name, String phone, String email) {
        // Opens in English, which the guest record later reports as Col_Lang.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("Current_Language", "en");
        ContactsActivity form = Robolectric.buildActivity(ContactsActivity.class, start).setup().get();
        ((EditText) form.findViewById(R.id.edt_contacts_FullName)).setText(name);
        ((EditText) form.findViewById(R.id.edt_contacts_PhoneNo)).setText(phone);
        ((EditText) form.findViewById(R.id.edt_contacts_Email_Address)).setText(email);
        form.findViewById(R.id.btn_Send).performClick();
        return form;
    }

    /**
     * Finds a guest by its Col_Mobile value, or returns null; scanning a copy keeps the loop apart
     * from additions made while it runs.
     */
    static Map<String, String> guest(Backend backend, String phone) {
        for (Map<String, String> g : new ArrayList<>(backend.guests)) if (phone.equals(g.get("Col_Mobile"))) return g;
        return null;
    }

    @Test
    public void typedTextStaysWhenTheAppIsLeftAndReturnedTo() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
                .putExtra("Current_Language", "en");
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class, start).setup();
        ((EditText) controller.get().findViewById(R.id.edt_contacts_FullName)).setText("Sara Ali");
        // Leaving and returning to the same activity instance must keep the field's text.
        controller.pause().stop().restart().start().resume();
        assertEquals("Sara Ali", ((EditText) controller.get().findViewById(R.id.edt_contacts_FullName)).getText().toString());
    }

    @Test
    public void contactReachesBackendAndEmptyPhoneIsRefused() {
        Backend backend = backend();
        // The prefix 6 plus up to seven digits from the clock: a remainder of 1234567 gives
        // "61234567", so a run rarely matches an earlier guest's phone.
        String phone = "6" + (System.nanoTime() % 10000000);
        ContactsActivity form = send("Sara Ali", phone, "sara@example.com");
        // Sending is asynchronous, so the test polls until the guest appears.
        waitFor("the guest", () -> guest(backend, phone) != null);
        Map<String, String> g = guest(backend, phone);
        assertEquals("Sara Ali", g.get("Col_Name"));
        assertEquals("sara@example.com", g.get("Col_Email"));
        assertEquals("en", g.get("Col_Lang"));
        Dialog end = ShadowDialog.getLatestDialog();
        // Dismissing the closing dialog finishes the form.
        end.findViewById(R.id.button1).performClick();
        assertTrue(form.isFinishing());

        int guests = backend.guests.size();
        // A phone made only of spaces counts as empty.
        ContactsActivity empty = send("No Phone", "  ", "x@example.com");
        Dialog notComplete = ShadowDialog.getLatestDialog();
        assertTrue(notComplete.isShowing());
        assertEquals("Please enter your phone number",
                ((Button) notComplete.findViewById(R.id.button1)).getText().toString());
        assertFalse(empty.isFinishing());
        // Nothing is queued for later sending, and the guest count is unchanged.
        assertEquals(0, count("tbl_StoredPosts"));
        assertEquals(guests, backend.guests.size());
    }
}
