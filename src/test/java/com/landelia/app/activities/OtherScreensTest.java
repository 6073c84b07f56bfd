package com.landelia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.landelia.app.AppHost;
import com.landelia.app.R;
import com.landelia.app.TestServer;
import com.landelia.app.fragment.DatePickerFragment;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.sessions.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search, the profile form, the password reset and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Only the server is shared; each test launches the screens it needs on its fresh host.
        TestServer.start();
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void searchListsMatchesThatOpenTheirDetails() throws Exception {
        ActivitySearch search = (ActivitySearch) host.launch(intent(ActivitySearch.class).putExtra("search", "ferry"));
        // The list fills only after the server answers, so a fixed-length run could check too
        // early.
        host.runUntil(() -> !search.results.isEmpty());
        assertEquals(1, search.results.size());
        ActivitySearch.SearchViewHolder row = (ActivitySearch.SearchViewHolder) search.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("The Last Ferry", row.titleView.getText().toString());
        assertEquals("Drama", row.genreView.getText().toString());
        assertEquals("2024", row.yearView.getText().toString());
        assertEquals("₹ 99", row.priceView.getText().toString());
        assertEquals(View.VISIBLE, row.premiumBadgeView.getVisibility());

        // The trailer button stores the row's video id in the static ApiConstants.selectedVideoId
        // and opens the details screen, so both are checked.
        row.trailerButton.performClick();
        host.run(100);
        assertEquals("6", ApiConstants.selectedVideoId);
        assertNotNull(host.top(ActivityTrailerDetails.class));
    }

    @Test
    public void profileUpdateSendsThePickedDate() throws Exception {
        // Signing in first lets the profile form load the stored user, whose name is checked
        // below.
        TestServer.signIn(host, "vikram@example.com", "vikram1234");
        host.launch(intent(ProfileActivity.class));
        host.run(100);
        DatePickerFragment form = (DatePickerFragment) host.top(ProfileActivity.class).getSupportFragmentManager().findFragmentById(R.id.Container);
        assertEquals("Vikram Sen", form.nameEditText.getText().toString());

        // An empty name makes submit show a toast at once, with no host run needed.
        form.nameEditText.setText("");
        form.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());

        form.nameEditText.setText("Vikram S");
        form.dateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 4, 1) is 1 May 1990. It is shown as
        // 01-05-1990 and stored in the session as 1990-05-01 00:00:00.
        picker.updateDate(1990, 4, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("01-05-1990", form.dateText.getText().toString());
        form.femaleRadioButton.setChecked(true);
        form.getView().findViewById(R.id.btn_submit).performClick();
        host.runUntil(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh SessionManager reads what the app saved, showing the update was stored and not
        // only displayed.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("1990-05-01 00:00:00", session.getString("dob"));
        assertEquals("Vikram S", session.getString("name"));
    }

    @Test
    public void passwordResetNeedsAKnownEmail() throws Exception {
        ActivityForgotEmailPassword reset = (ActivityForgotEmailPassword) host.launch(intent(ActivityForgotEmailPassword.class));
        reset.emailInput.setText("nobody@example.com");
        reset.findViewById(R.id.btn_send).performClick();
        // An unknown email leaves the reset screen on top, with the server's message as a toast.
        host.runUntil(() -> "No account uses this email".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.top() == reset);

        reset.emailInput.setText("asha@example.com");
        reset.findViewById(R.id.btn_send).performClick();
        // A known email finishes the screen; the host pops it, and its toast stays the latest one.
        host.runUntil(() -> host.top() != reset);
        assertEquals("A link to reset your password was sent to asha@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsListTheServersNotices() throws Exception {
        NotificationActivity notices = (NotificationActivity) host.launch(intent(NotificationActivity.class));
        host.runUntil(() -> notices.listLayout.getChildCount() > 0);
        List<String> texts = AppHost.texts(notices);
        assertTrue(texts.contains("New this week"));
        assertTrue(texts.contains("The yearly plan now includes every premium video."));
        assertEquals(2, notices.listLayout.getChildCount());
        assertEquals("newest first", "2026-12-14", ((TextView) notices.listLayout.getChildAt(0).findViewById(R.id.date)).getText().toString());
        assertEquals("Notifications", ((androidx.appcompat.widget.Toolbar) notices.findViewById(R.id.toolbar_videos)).getTitle().toString());
    }
}
