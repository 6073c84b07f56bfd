/*
 * Exercises the test server's account and favourite rules through RequestManager GETs. Login
 * checks the password. Status and logout accept only the token issued to that same user, and a
 * logged-out token stops working. Favourites are kept per user. Each request appends its query
 * onto an ApiConstants URL that ends in an open parameter, and an account reply carries one object
 * in its ALL_IN_ONE_VIDEO array.
 */
package com.landelia.app.retrofit;

import static org.junit.Assert.assertEquals;

import com.landelia.app.TestServer;
import com.landelia.app.TestServer.Replies;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server's rules, through the app's RequestManager. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    private final Replies replies = new Replies();
    private RequestManager manager;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        manager = new RequestManager(RuntimeEnvironment.getApplication(), replies);
    }

    private JSONObject call(String url) throws Exception {
        // Counts the replies before sending, so next waits for this call's reply and not an
        // earlier one. The URL doubles as the tag.
        int before = replies.count();
        manager.get(url, url, false);
        return replies.next(before);
    }

    /** The one element of an account reply. */
    private JSONObject account(String url) throws Exception {
        return call(url).getJSONArray("ALL_IN_ONE_VIDEO").getJSONObject(0);
    }

    private JSONObject login(String email, String password) throws Exception {
        // Only email and password vary between logins. The name, token, phone, promocode and pkg
        // fields are fixed.
        return account(ApiConstants.userLoginUrl + "Name&email=" + email + "&token=t&password=" + password + "&phone=&promocode=&pkg=p");
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject refused = login("asha@example.com", "wrong");
        assertEquals(0, refused.getInt("success"));
        assertEquals("Invalid email or password", refused.getString("msg"));

        JSONObject accepted = login("asha@example.com", "asha1234");
        assertEquals(1, accepted.getInt("success"));
        assertEquals("1", accepted.getString("user_id"));
        // A successful login carries user_id and no msg field.
        assertEquals(false, accepted.has("msg"));
    }

    @Test
    public void tokenOfAnotherUserIsRefused() throws Exception {
        // Both users log in, and each gets its own user_token for the checks below.
        String ashaToken = login("asha@example.com", "asha1234").getString("user_token");
        String vikramToken = login("vikram@example.com", "vikram1234").getString("user_token");

        // User 2 with user 1's token is refused for both status and logout, while user 2's own
        // token passes. After that logout, the same token no longer passes status.
        assertEquals(0, account(ApiConstants.userStatusUrl + "2&user_token=" + ashaToken).getInt("success"));
        assertEquals(0, account(ApiConstants.logoutUrl + "2&user_token=" + ashaToken).getInt("success"));
        assertEquals(1, account(ApiConstants.userStatusUrl + "2&user_token=" + vikramToken).getInt("success"));
        assertEquals(1, account(ApiConstants.logoutUrl + "2&user_token=" + vikramToken).getInt("success"));
        assertEquals("logged out", 0, account(ApiConstants.userStatusUrl + "2&user_token=" + vikramToken).getInt("success"));
    }

    private JSONObject register(String name) throws Exception {
        // System.nanoTime makes each email unique, so registering a name again in the same run, or
        // on a server kept between tests, cannot collide.
        return account(ApiConstants.userRegisterUrl + name + "&email=" + name + System.nanoTime() + "@example.com&token=t&password=secret&phone=9876500000&promocode=&pkg=p");
    }

    @Test
    public void favouritesStayPerUser() throws Exception {
        JSONObject first = register("first");
        JSONObject second = register("second");
        String add = ApiConstants.favouriteUrl;

        assertEquals(1, account(add + "3&action=add&user_id=" + first.getString("user_id") + "&user_token=" + first.getString("user_token")).getInt("success"));
        assertEquals(1, account(add + "5&action=add&user_id=" + second.getString("user_id") + "&user_token=" + second.getString("user_token")).getInt("success"));
        // The user_id is the second user's but the token is the first user's, so the add is
        // refused, and video 6 must end up in neither list.
        assertEquals("another user's token", 0,
                account(add + "6&action=add&user_id=" + second.getString("user_id") + "&user_token=" + first.getString("user_token")).getInt("success"));

        JSONArray firstList = call(ApiConstants.favoriteListUrl + first.getString("user_id")).getJSONArray("ALL_IN_ONE_VIDEO");
        JSONArray secondList = call(ApiConstants.favoriteListUrl + second.getString("user_id")).getJSONArray("ALL_IN_ONE_VIDEO");
        // Each list holds exactly its own single favourite, so the two adds did not leak across
        // users.
        assertEquals(1, firstList.length());
        assertEquals("3", firstList.getJSONObject(0).getString("video_id"));
        assertEquals(1, secondList.length());
        assertEquals("5", secondList.getJSONObject(0).getString("video_id"));
    }
}
