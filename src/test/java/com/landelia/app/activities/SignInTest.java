/*
 * Drives the sign-in screen against the test server and checks the outcome through the app's
 * signed-in flag and the stored session values. setUp starts the server and launches a fresh
 * sign-in screen for each test. Each test then fills the screen's fields, clicks its buttons, and
 * waits with host.runUntil for the screen to change or a toast to appear. The register helpers
 * switch the screen to registration mode and tick both consent boxes first, so the typed values
 * decide what happens. The session field reads the values the app writes, so the assertions can
 * check what sign-in saved.
 */
package com.landelia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.landelia.app.AppHost;
import com.landelia.app.R;
import com.landelia.app.TestServer;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.sessions.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, registration, social sign-in, sign-out and the session check, through the server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own host, whose screen stack,
     * top(), run and runUntil every test below relies on.
     */
    private final AppHost host = new AppHost();
    /**
     * Built on the application context, so getString reads the values sign-in stored; after
     * sign-out a cleared user_id reads as an empty string.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
    private ActivitySignInNew signIn;

    @Before
    public void setUp() throws Exception {
        // Started before the screen is launched, so every request the tests trigger has a server
        // to reach.
        TestServer.start();
        // launch returns the started activity, and the cast lets the tests reach the screen's
        // views directly.
        signIn = (ActivitySignInNew) host.launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySignInNew.class));
        host.run(100);
    }

    /**
     * Reads the application singleton's flag rather than the session store, so it reflects what
     * the app itself believes.
     */
    private boolean signedIn() {
        return AppController.instance.isLoggedIn();
    }

    /**
     * System.nanoTime in the address gives every call a new email.
     */
    private void register(String phone) {
        register("Meera Das", "meera" + System.nanoTime() + "@example.com", "meera1234", phone);
    }

    private void register(String name, String email, String password, String phone) {
        // Clicking the toggle switches the screen from sign-in to registration;
        // registrationSignsTheNewUserIn checks that its label reads REGISTER before this click.
        signIn.toggleModeText.performClick();
        signIn.nameInput.setText(name);
        signIn.emailInput.setText(email);
        signIn.passwordInput.setText(password);
        signIn.phoneInput.setText(phone);
        // Both boxes are ticked, so a test varies only the typed text, for example the phone
        // number in invalidPhoneIsRefusedBeforeAnyRequest.
        signIn.termsCheckBox.setChecked(true);
        signIn.gdprCheckBox.setChecked(true);
        signIn.actionButton.performClick();
    }

    @Test
    public void registrationSignsTheNewUserIn() throws Exception {
        assertEquals("REGISTER", signIn.toggleModeText.getText().toString().toUpperCase());
        register("9812345678");
        // Waits until something other than the sign-in screen is on top, which happens once it
        // finishes after a successful registration.
        host.runUntil(() -> host.top() != signIn);
        assertTrue(signedIn());
        assertEquals("Meera Das", session.getString("name"));
        assertFalse(session.getString("user_token").isEmpty());
        // RESULT_OK shows that the screen reported success to its caller before finishing.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(signIn).getResultCode());
    }

    @Test
    public void typedTextWithQueryCharactersReachesTheServerWhole() throws Exception {
        // The plus sign, ampersand and hash are query syntax in a URL; the session must still hold
        // each value exactly as typed.
        String email = "ravi+" + System.nanoTime() + "@example.com";
        register("Ravi & Sons", email, "ravi#1234", "9812345670");
        host.runUntil(() -> host.top() != signIn);
        assertEquals("Ravi & Sons", session.getString("name"));
        assertEquals(email, session.getString("email"));
        assertEquals("9812345670", session.getString("phone"));
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() throws Exception {
        // The toast is checked right after the click, with no host time run, so the refusal comes
        // from the app itself and not from a server reply.
        register("1234567890");
        assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        // Running the host for 500 afterwards shows that nothing follows: the screen stays on top
        // and nobody is signed in.
        host.run(500);
        assertTrue(host.top() == signIn);
        assertFalse(signedIn());
    }

    @Test
    public void rightPasswordSignsInAndAWrongOneShowsTheServersMessage() throws Exception {
        signIn.emailInput.setText("asha@example.com");
        signIn.passwordInput.setText("wrong");
        signIn.actionButton.performClick();
        // Waits for the server's own rejection text instead of a fixed delay, because the reply
        // arrives asynchronously.
        host.runUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signedIn());
        assertTrue(host.top() == signIn);

        // The email from the failed attempt stays in place; only the password changes for the
        // second try on the same screen.
        signIn.passwordInput.setText("asha1234");
        signIn.actionButton.performClick();
        host.runUntil(() -> host.top() != signIn);
        assertTrue(signedIn());
        // Fixture values for this account: user 1 with no active plan.
        assertEquals("1", session.getString("user_id"));
        assertEquals("0", session.getString("planactive"));
    }

    @Test
    public void googleSignInReachesTheSocialLogin() throws Exception {
        // Nothing is typed; the Google card alone must end in a signed-in session whose email and
        // name come from the social login.
        signIn.googleSignInCard.performClick();
        host.runUntil(this::signedIn);
        assertEquals("google.user@example.com", session.getString("email"));
        assertEquals("Google User", session.getString("name"));
    }

    @Test
    public void facebookLoginReachesTheSocialLogin() throws Exception {
        signIn.facebookSignInCard.performClick();
        host.runUntil(this::signedIn);
        assertEquals("facebook.user@example.com", session.getString("email"));
        assertEquals("Facebook User", session.getString("name"));
    }

    @Test
    public void logoutAsksThenSignsOutEverywhere() throws Exception {
        signIn.emailInput.setText("vikram@example.com");
        signIn.passwordInput.setText("vikram1234");
        signIn.actionButton.performClick();
        host.runUntil(() -> host.top() != signIn);
        // The main screen is launched by hand on top of whatever sign-in left, then given 300 to
        // build its drawer menu.
        MainActivity main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(300);
        assertTrue(main.navigationView.getMenu().findItem(R.id.menu_go_logout).isVisible());

        // Choosing logout only opens a confirmation dialog; clicking its positive button carries
        // out the sign-out.
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_go_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.top() instanceof ActivitySignInNew);
        assertFalse(signedIn());
        assertEquals("", session.getString("user_id"));
    }

    @Test
    public void sessionCheckSignsOutAUserTheServerNoLongerAccepts() throws Exception {
        signIn.emailInput.setText("asha@example.com");
        signIn.passwordInput.setText("asha1234");
        signIn.actionButton.performClick();
        host.runUntil(() -> host.top() != signIn);
        // Overwrites the stored token and commits it synchronously, so the main screen's session
        // check sends a token the server never issued.
        session.editor.putString("user_token", "a-token-the-server-never-gave").commit();

        MainActivity main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The main screen must return to sign-in by itself, with the toast giving the reason.
        host.runUntil(() -> host.top() instanceof ActivitySignInNew);
        assertEquals("Your session has ended. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(signedIn());
        assertNotNull(main);
    }
}
