/*
 * Tests the rewards screen for a new customer. Two rewards posted through RegNewReward appear as
 * rows with their summed total and an explanation line. A third reward shows after Refresh with
 * the new total. A refresh while connections are dropped shows a time-out toast and keeps the
 * stored rewards.
 */
package com.mivizo.drchef;

import static com.mivizo.drchef.TestSupport.clickText;
import static com.mivizo.drchef.TestSupport.count;
import static com.mivizo.drchef.TestSupport.openFromAccount;
import static com.mivizo.drchef.TestSupport.launchAndSync;
import static com.mivizo.drchef.TestSupport.newCustomer;
import static com.mivizo.drchef.TestSupport.toastText;
import static com.mivizo.drchef.TestSupport.waitForProgress;
import static com.mivizo.drchef.TestSupport.withConnectionsDropped;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {

    @Test
    public void showsTheCustomersRewardsWithTotalAndANewRewardAfterRefresh() {
        launchAndSync();
        // The rewards below are posted for the customer id that newCustomer returns, before the
        // screen is opened.
        String id = newCustomer();
        reward(id, "50", "Reward_Reason_0001");
        reward(id, "120", "Reward_Reason_0002");

        RewardsActivity activity = openFromAccount("My rewards", RewardsActivity.class);

        ListView list = activity.findViewById(R.id.lv_Rewards);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the reason code's text, not the code itself.
        assertEquals("Mobile number verified", text(row, R.id.tv_Reward_Reason));
        assertEquals("50", text(row, R.id.tv_Reward_Points));
        // The total is the sum of the rows' points: 50 + 120 = 170.
        assertEquals("170", text(activity.getWindow().getDecorView(), R.id.tv_TotalRewards));
        assertEquals("Every 20 points are worth 1 QAR off your next order",
                text(activity.getWindow().getDecorView(), R.id.tv_Rewards_Explanation));

        reward(id, "30", "Reward_Reason_0002");
        clickText(activity.getWindow().getDecorView(), "Refresh");
        waitForProgress("the rewards again");
        // The list is looked up again after the refresh and now holds three rows, with the total
        // 170 + 30 = 200.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_Rewards)).getAdapter().getCount());
        assertEquals("200", text(activity.getWindow().getDecorView(), R.id.tv_TotalRewards));

        // A refresh whose request fails keeps the stored rewards.
        withConnectionsDropped(() -> {
            clickText(activity.getWindow().getDecorView(), "Refresh");
            waitForProgress("the failed refresh");
        });
        // The failed refresh reports the time-out as a toast and still leaves all three rows in
        // tbl_Rewards.
        assertEquals("Error, Request Time Out", toastText());
        assertEquals(3, count("tbl_Rewards"));
    }

    /** RegNewReward as the app posts it (CustomerInfoActivity.addVerificationReward). */
    private static void reward(String customerId, String points, String reason) {
        // Each post must answer with Code OK. It sends the app id from resources and the current
        // instance token along with the points and the reason code.
        assertEquals("OK", new RegNewReward().RegNewRewardValues(
                RuntimeEnvironment.getApplication().getString(R.string.APP_ID), customerId,
                FirebaseInstanceId.getInstance().getToken(), points, reason).getAsString("Code"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
