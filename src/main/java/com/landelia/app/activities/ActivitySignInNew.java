/*
 * Runs one screen for email login, email registration and Google or Facebook sign-in, and sends
 * each to the backend as a GET request through RequestManager. The isLoginMode flag is flipped by
 * the toggle text. It decides which inputs are shown and whether the action button calls loginUser
 * or registerUser. Both calls need fcmToken, which is fetched from Firebase Messaging at start and
 * again on demand. Google results arrive through activity-result callbacks and Facebook results
 * through callbackManager; both end in socialLogin. RequestManager replies to onSuccess, which
 * stores the user fields in SessionManager and then calls onLoginSuccess to close the screen with
 * RESULT_OK.
 */
package com.landelia.app.activities;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.landelia.app.R;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Implements ResponseCallback so that the RequestManager built in onCreate can report replies back
 * to onSuccess, onFailure and onLoadingChanged on this activity.
 */
public class ActivitySignInNew extends AppCompatActivity implements ResponseCallback {
    /**
     * userId, userName and errorMessage are filled by onSuccess from the server reply and read
     * afterwards by onLoginSuccess; email is reloaded from the session there.
     */
    public String email,errorMessage,userId,userName;
    public AppController appController;
    public RequestManager apiClient;
    public TextInputEditText emailInput, passwordInput, promoCodeInput, phoneInput, nameInput;
    public TextView accountPromptText, loginHeadingText, toggleModeText, forgotPasswordText;
    public Button actionButton;
    public LinearLayout socialLoginContainer;
    public CheckBox gdprCheckBox, termsCheckBox;
    public CardView googleSignInCard, facebookSignInCard;
    public SessionManager userSession;
    /**
     * Holds the last element parsed from the reply array, so after a multi-element reply it refers
     * to the final one.
     */
    public org.json.JSONObject userJson;
    /**
     * Stays null until a Firebase token task completes successfully; the action button checks it
     * before sending a request.
     */
    public String fcmToken;
    public RelativeLayout promoCodeLayout, gdprLayout, nameLayout, phoneLayout;
    /**
     * Starts true, so onCreate always takes its login branch on first layout; only the toggle text
     * listener changes it afterwards.
     */
    public Boolean isLoginMode = true; // Default: Login mode
    public CallbackManager callbackManager;
    public ActivityResultLauncher<Intent> googleSignInLauncher;

    /**
     * registerForActivityResult must be called before the activity reaches CREATED, so the
     * launcher is set up in the constructor rather than in onCreate.
     */
    public ActivitySignInNew() {
        googleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult activityResult) {
                // A cancelled or failed picker returns a result code other than RESULT_OK, and in
                // that case nothing is passed on.
                if (activityResult.getResultCode() == RESULT_OK) {
                    Intent data = activityResult.getData();
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleGoogleSignInTask(task);
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_SECURE makes the system block screenshots and show a blank preview of this window
        // in the recent-apps list.
        w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_email_register);
        // The observer's onCreate runs as the lifecycle moves to CREATED, registering a second
        // Google sign-in result callback under the key "SignIn".
        getLifecycle().addObserver(new MyLifecycleObserver(getActivityResultRegistry()));
        // Passing this twice makes the activity both the context and the ResponseCallback that
        // receives the request results.
        apiClient = new RequestManager(this, this);
        // Needed before the Facebook callback is registered below and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        appController = AppController.instance;
        userSession = new SessionManager(getApplicationContext());
        ProgressDialog progressDialog = new ProgressDialog(this);
        Bundle bundle = getIntent().getExtras();
        loginHeadingText = findViewById(R.id.login_heading);
        accountPromptText = findViewById(R.id.already_have_an_account);
        toggleModeText = findViewById(R.id.login_text);
        actionButton = findViewById(R.id.mobile_action_button);
        phoneInput = findViewById(R.id.input_phone_text);
        emailInput = findViewById(R.id.input_email_text);
        nameInput = findViewById(R.id.input_name_text);
        passwordInput = findViewById(R.id.input_password_text);
        promoCodeInput = findViewById(R.id.input_promo_code_text);
        forgotPasswordText = findViewById(R.id.forgot_password);
        termsCheckBox = findViewById(R.id.checkbox2);
        gdprCheckBox = findViewById(R.id.checkbox3);
        promoCodeLayout = findViewById(R.id.promocode_ly);
        gdprLayout = findViewById(R.id.gdpr_layout);
        nameLayout = findViewById(R.id.rl_name);
        phoneLayout = findViewById(R.id.rl_phone);
        socialLoginContainer = findViewById(R.id.ln_social_container);
        facebookSignInCard = findViewById(R.id.card_sign_fb);
        googleSignInCard = findViewById(R.id.card_sign_google);
        // Turn on FCM auto-init and persist the setting
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Fetches the token asynchronously, so it may still be null when the user first taps the
        // action button; a failed fetch only logs a warning.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("GOOGLE LOGIN", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                fcmToken = task.getResult();
            }
        });
        // Sets the first layout to match the current mode: login hides the name, phone, promo code
        // and GDPR rows and shows the forgot-password link.
        if (isLoginMode) {
            loginHeadingText.setText("Login Via Email ID");
            actionButton.setText("LOGIN");
            forgotPasswordText.setVisibility(View.VISIBLE);
            socialLoginContainer.setVisibility(View.VISIBLE);
            promoCodeLayout.setVisibility(View.GONE);
            gdprLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            loginHeadingText.setText("Register Via Email ID");
            actionButton.setText("REGISTER");
            forgotPasswordText.setVisibility(View.GONE);
            socialLoginContainer.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            promoCodeLayout.setVisibility(View.VISIBLE);
            gdprLayout.setVisibility(View.VISIBLE);
        }
        forgotPasswordText.setOnClickListener((v) -> {
            Intent intent = new Intent(ActivitySignInNew.this, ActivityForgotEmailPassword.class);
            startActivity(intent);
        });
        // Flips isLoginMode and rewrites the heading, prompt, toggle label and button text so the
        // action button listener below picks the matching branch. Registration mode also hides the
        // social sign-in row.
        toggleModeText.setOnClickListener((v) -> {
            if (isLoginMode) {
                // Switch to Registration Mode
                isLoginMode = false;
                loginHeadingText.setText("Register Via Email ID");
                accountPromptText.setText(getResources().getString(R.string.already_account_sign_in));
                toggleModeText.setText("Login");
                actionButton.setText("REGISTER");
                forgotPasswordText.setVisibility(View.GONE);
                socialLoginContainer.setVisibility(View.GONE);
                promoCodeLayout.setVisibility(View.VISIBLE);
                gdprLayout.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
            } else {
                // Switch to Login Mode
                isLoginMode = true;
                loginHeadingText.setText("Login Via Email ID");
                actionButton.setText("LOGIN");
                accountPromptText.setText(getResources().getString(R.string.dont_account));
                toggleModeText.setText("Register");
                promoCodeLayout.setVisibility(View.GONE);
                forgotPasswordText.setVisibility(View.VISIBLE);
                socialLoginContainer.setVisibility(View.VISIBLE);
                gdprLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
            }
        });
        // Validates input for the current mode and then sends either a login or a registration
        // request. Email and password are trimmed and must be non-empty in both modes; each failed
        // check shows a toast and stops.
        actionButton.setOnClickListener((v) -> {
            String emailText = emailInput.getText().toString().trim();
            String passwordText = passwordInput.getText().toString().trim();
            String nameText = nameInput.getText().toString().trim();
            String phoneText = phoneInput.getText().toString().trim();
            String promoCode = promoCodeInput.getText().toString().trim();
            if (emailText.isEmpty()) {
                Toast.makeText(this, "Enter Valid Email ID", Toast.LENGTH_SHORT).show();
                return;
            }
            if (passwordText.isEmpty()) {
                Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isLoginMode) {
                // Login sends fixed values for name, phone, method and photo. For example, "Name"
                // has no characters outside A-Z, a-z and 0-9, so cleanFullName stays "Name".
                String legalName = "Name";
                String legalEmail = emailText;
                String legalPassword = passwordText;
                String legalPhone = "";
                String authMethod = "email";
                String profileImage = "photo";
                String cleanFullName = legalName.replaceAll("[^A-Za-z0-9]", "");
                // If the startup token fetch has not finished, a fresh fetch is started and
                // loginUser runs only once it succeeds. On failure the user sees a toast and no
                // request is made.
                if (fcmToken != null) {
                    loginUser(this, legalPhone, legalEmail, legalPassword, cleanFullName, promoCode, authMethod, profileImage);
                } else {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("GOOGLE LOGIN", "Fetching FCM registration token failed", task.getException());
                                showToast(ActivitySignInNew.this, "Something went wrong. Please try again!");
                                return;
                            }
                            fcmToken = task.getResult();
                            loginUser(ActivitySignInNew.this, legalPhone, legalEmail, legalPassword, cleanFullName, promoCode, authMethod, profileImage);
                        }
                    });
                }
            } else {
                if (nameText.isEmpty()) {
                    Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Needs ten digits starting with 6 through 9. For example, "9876543210" passes,
                // while "5876543210" and "98765" fail. The pattern is checked against the
                // untrimmed text, so surrounding spaces also fail.
                if (phoneText.isEmpty() || !Pattern.matches("^[6-9]{1}[0-9]{9}$", phoneInput.getText().toString())) {
                    Toast.makeText(this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both the terms and the GDPR boxes must be ticked before registration proceeds.
                if (!termsCheckBox.isChecked() || !gdprCheckBox.isChecked()) {
                    Toast.makeText(this, "Please Select All Terms and Conditions", Toast.LENGTH_SHORT).show();
                    return;
                }
                String legalEmail = emailText;
                String legalPassword = passwordText;
                String legalPhone = phoneText;
                String authMethod = "email";
                String profileImage = "photo";
                // Same token fallback as the login branch: registerUser waits for a successful
                // fetch, and a failed fetch shows a toast instead.
                if (fcmToken != null) {
                    registerUser(this, legalPhone, legalEmail, legalPassword, nameText, promoCode, authMethod, profileImage);
                } else {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("GOOGLE LOGIN", "Fetching FCM registration token failed", task.getException());
                                showToast(ActivitySignInNew.this, "Something went wrong. Please try again!");
                                return;
                            }
                            fcmToken = task.getResult();
                            registerUser(ActivitySignInNew.this, legalPhone, legalEmail, legalPassword, nameText, promoCode, authMethod, profileImage);
                        }
                    });
                }
            }
        });
        ImageView backButton = findViewById(R.id.back_icon);
        backButton.setOnClickListener((v) -> finish());
        // On success, asks the Graph API for the user's name, email and id and passes them to
        // socialLogin with register type "1". Errors are only logged and a cancel does nothing.
        FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException exception) {
                Log.e("TOKEN::", exception.getMessage());
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("TOKEN::", String.valueOf(loginResult.getAccessToken()));
                AccessToken accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        (object, response) -> {
                            // optString returns an empty string for a missing field, so a profile
                            // without email still reaches socialLogin, with an empty email.
                            String name = object.optString("name");
                            String email = object.optString("email");
                            String id = object.optString("id");
                            socialLogin(email, name, id, "1");
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,id");
                request.setParameters(parameters);
                request.executeAsync();
            }
        };
        // Register the login callback with the callback manager
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        googleSignInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks Google for an ID token and the account email, then starts the picker
                // through the launcher registered in the constructor. Its result goes to
                // handleGoogleSignInTask.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();
                googleSignInLauncher.launch(GoogleSignIn.getClient(ActivitySignInNew.this, gso).getSignInIntent(), null);
            }
        });
        facebookSignInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the Facebook login flow with profile and email read permissions. Its
                // outcome reaches facebookCallback by way of onActivityResult and callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(ActivitySignInNew.this, Arrays.asList("public_profile", "email"));
            }
        });
    }
    /**
     * Builds the login URL by appending the name directly to the base URL, followed by the other
     * fields as &key=value pairs. User fields are escaped with Uri.encode; the FCM token and
     * package name are appended as they are. The base URL constant doubles as the request tag that
     * onSuccess compares.
     */
    public static void loginUser(ActivitySignInNew activity, final String phone, final String email, final String password, final String name, final String promocode, final String reg_type, final String photo) {
        try {
            String url = ApiConstants.userLoginUrl + Uri.encode(name) + "&email=" + Uri.encode(email) + "&token=" + activity.fcmToken + "&password=" + Uri.encode(password) + "&phone=" + Uri.encode(phone) + "&promocode=" + Uri.encode(promocode) + "&pkg=" + activity.getPackageName();
            // Any exception while building or sending is caught here and shown as a generic toast.
            activity.apiClient.get(url, ApiConstants.userLoginUrl, true);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "Something went wrong. Please try again!");
        }
    }
    /**
     * Builds the same query shape as loginUser against the registration base URL. It tags the
     * request with that URL so onSuccess can tell it apart.
     */
    public static void registerUser(ActivitySignInNew activity, final String phone, final String email, final String password, final String name, final String promocode, final String reg_type, final String photo) {
        try {
            String url = ApiConstants.userRegisterUrl + Uri.encode(name) + "&email=" + Uri.encode(email) + "&token=" + activity.fcmToken + "&password=" + Uri.encode(password) + "&phone=" + Uri.encode(phone) + "&promocode=" + Uri.encode(promocode) + "&pkg=" + activity.getPackageName();
            activity.apiClient.get(url, ApiConstants.userRegisterUrl, true);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "Something went wrong. Please try again!");
        }
    }
    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Forwards to callbackManager first so Facebook login results reach facebookCallback, then
     * lets the superclass dispatch the rest.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handles every successful reply. The tag equal to the registration URL takes the first
     * branch; login and social-login replies both take the second, which parses the same way.
     */
    @Override
    public void onSuccess(Object requestTag, org.json.JSONObject jsonObject) {
        if (requestTag.equals(ApiConstants.userRegisterUrl)) {
            try {
                // Reads the "ALL_IN_ONE_VIDEO" array. If it or any element's "success" field is
                // missing, a JSONException ends parsing with a toast, and onLoginSuccess is not
                // called.
                org.json.JSONArray jsonArray = jsonObject.getJSONArray("ALL_IN_ONE_VIDEO");
                int i = 0;
                while (i < jsonArray.length()) {
                    final org.json.JSONObject pjsonobj;
                    pjsonobj = jsonArray.getJSONObject(i);
                    userJson = jsonArray.getJSONObject(i);
                    // An element carrying "msg" is an error reply: its text and success code are
                    // kept for onLoginSuccess to show. Any other element is a user record.
                    if (pjsonobj.has("msg")) {
                        errorMessage = pjsonobj.get("msg").toString();
                        ApiConstants.userStatus = pjsonobj.getInt("success");
                    } else {
                        ApiConstants.userStatus = pjsonobj.getInt("success");
                        userName = pjsonobj.get("name").toString();
                        userId = pjsonobj.get("user_id").toString();
                        // Each field is written and committed on its own. If a key is missing, the
                        // exception is caught after the keys written before it are saved, and the
                        // later keys are skipped.
                        if (userJson != null) {
                            try {
                                System.out.println("Tomas_login_user_id" + userJson.get("user_id").toString());
                                userSession.editor.putString("user_id", userJson.get("user_id").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("name", userJson.get("name").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("email", userJson.get("email").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("phone", userJson.get("phone").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planid", userJson.get("planid").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planactive", userJson.get("planactive").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("plandays", userJson.get("plandays").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planstart", userJson.get("planstart").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planend", userJson.get("planend").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("user_token", userJson.get("user_token").toString());
                                userSession.editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    i++;
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                showToast(this, "Something went wrong. Please try again!");
                return;
            }
            // Runs after every element has been processed, so the values from the last element
            // decide the outcome.
            onLoginSuccess();
        } else {
            try {
                // Same parsing as the registration branch. It sets the static
                // ApiConstants.userStatus, which is also read by onLoginSuccess; an empty array
                // leaves whatever value an earlier reply set.
                org.json.JSONArray jsonArray = jsonObject.getJSONArray("ALL_IN_ONE_VIDEO");
                int i = 0;
                while (i < jsonArray.length()) {
                    final org.json.JSONObject pjsonobj;
                    pjsonobj = jsonArray.getJSONObject(i);
                    userJson = jsonArray.getJSONObject(i);
                    if (pjsonobj.has("msg")) {
                        errorMessage = pjsonobj.get("msg").toString();
                        ApiConstants.userStatus = pjsonobj.getInt("success");
                    } else {
                        ApiConstants.userStatus = pjsonobj.getInt("success");
                        userName = pjsonobj.get("name").toString();
                        userId = pjsonobj.get("user_id").toString();
                        // Commits the user's id, name, contact details, plan fields and user_token
                        // to the session one key at a time; a missing key stops the remaining
                        // writes.
                        if (userJson != null) {
                            try {
                                System.out.println("Tomas_login_user_id" + userJson.get("user_id").toString());
                                userSession.editor.putString("user_id", userJson.get("user_id").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("name", userJson.get("name").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("email", userJson.get("email").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("phone", userJson.get("phone").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planid", userJson.get("planid").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planactive", userJson.get("planactive").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("plandays", userJson.get("plandays").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planstart", userJson.get("planstart").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planend", userJson.get("planend").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("user_token", userJson.get("user_token").toString());
                                userSession.editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    i++;
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                showToast(this, "Something went wrong. Please try again!");
                return;
            }
            onLoginSuccess();
        }
    }
    /**
     * Registers a Google sign-in callback under the key "SignIn" when the owner is created,
     * routing RESULT_OK data to handleGoogleSignInTask in the same way as the constructor's
     * launcher. The registry passed to the constructor is not stored.
     */
    public class MyLifecycleObserver implements DefaultLifecycleObserver {
        public MyLifecycleObserver(ActivityResultRegistry registry) {
        }
        @Override
        public void onCreate(LifecycleOwner owner) {
            getActivityResultRegistry().register("SignIn", owner, new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Handle result
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                        handleGoogleSignInTask(task);
                    }
                }
            });
        }
    }
    /**
     * getResult rethrows a failed sign-in as ApiException. Its status code is only logged, and no
     * request is sent.
     */
    public final void handleGoogleSignInTask(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleGoogleAccount(account);
        } catch (ApiException e) {
            Log.w("GOOGLE LOGIN", "signInResult:failed code=" + e.getStatusCode());
        }
    }
    /**
     * Sends the account's email, display name and id to socialLogin with register type "3"; a null
     * account is ignored.
     */
    public final void handleGoogleAccount(GoogleSignInAccount account) {
        if (account != null) {
            Log.w("GOOGLE LOGIN", "signInResult:=" + account.getEmail());
            socialLogin(account.getEmail(), account.getDisplayName(), account.getId(), "3");
        }
    }
    /**
     * Left empty, so this activity shows no loading indicator while a request is in flight.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
    /**
     * Left empty, so a failed request gives the user no message from this screen.
     */
    @Override
    public void onFailure(Object requestTag, Throwable throwable) {
    }
    /**
     * Sends the social identity to the backend only when at least one network reports CONNECTED.
     * With no connection, it returns without a request or a message.
     */
    public final void socialLogin(final String email, final String full_name, final String token, final String reg_type) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean IsConnected = false;
            if (connectivityManager != null) {
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null)
                    for (int i = 0; i < networkInfo.length; i++)
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            IsConnected = true;
                            break;
                        }
            }
            if (IsConnected) {
                // The social id and name are escaped with Uri.encode; reg_type and fcmToken are
                // appended as they are. The tag is the social-login base URL, so onSuccess handles
                // the reply in its non-registration branch.
                String url = ApiConstants.socialLoginUrl + Uri.encode(full_name) + "&email=" + Uri.encode(email) + "&social_id=" + Uri.encode(token) + "&register_type=" + reg_type + "&token=" + fcmToken;
                apiClient.get(url, ApiConstants.socialLoginUrl, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(this, "Something went wrong. Please try again!");
        }
    }
    public static final int DEFAULT_FLAG = 0b00000000000000000000000000000000000;
    /**
     * A userStatus of 0 shows the server's message and keeps the screen open. For example, a reply
     * element {"msg":"...","success":0} leads to a toast with that message.
     */
    public void onLoginSuccess() {
        if (ApiConstants.userStatus == 0) {
            showToast(this, errorMessage);
        } else {
            // Reads the email saved to the session during onSuccess, so a reply without an email
            // field leaves the session's earlier value.
            email = userSession.getString("email");
            appController.setLoggedIn(true);
            // Copies the id, name and email into the app controller's own preferences file; apply
            // writes asynchronously.
            SharedPreferences.Editor editor = appController.getSharedPreferences(appController.prefsName, Context.MODE_PRIVATE).edit();
            editor.putString("user_id", userId);
            editor.putString("user_name", userName);
            editor.putString("email", email);
            editor.apply();
            Intent returnIntent = new Intent();
            // Returns RESULT_OK with an empty intent so that whichever screen started this one
            // knows the login completed.
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
