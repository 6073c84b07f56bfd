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

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.b0;

import com.landelia.app.R;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;
import com.facebook.h0;
import com.facebook.login.p;
import com.facebook.login.v;
import com.facebook.login.w;
import com.facebook.login.x;
import com.facebook.login.z;
import com.facebook.m;
import com.facebook.o;
import com.facebook.q;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class ActivitySignInNew extends AppCompatActivity implements ResponseCallback {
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
    public org.json.c userJson;
    public String fcmToken;
    public RelativeLayout promoCodeLayout, gdprLayout, nameLayout, phoneLayout;
    public Boolean isLoginMode = true; // Default: Login mode
    public m callbackManager;
    public androidx.activity.result.c<Intent> googleSignInLauncher;

    public ActivitySignInNew() {
        googleSignInLauncher = B.d("activity_rq#" + A.getAndIncrement(), this, new androidx.activity.result.contract.c(), new androidx.activity.result.b() {
            @Override
            public void c(Object result) {
                androidx.activity.result.a activityResult = (androidx.activity.result.a) result;
                if (activityResult.b_3 == RESULT_OK) {
                    Intent data = activityResult.c;
                    com.google.android.gms.tasks.i<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a.a(data);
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
        w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_email_register);
        getLifecycle().a(new MyLifecycleObserver(B));
        apiClient = new RequestManager(this, this);
        callbackManager = new com.facebook.internal.d();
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
        FirebaseMessaging messaging = FirebaseMessaging.c();
        FirebaseMessaging.a autoInit = messaging.g;
        synchronized (autoInit) {
            autoInit.a();
            com.google.firebase.events.b changeHandler = autoInit.c;
            if (changeHandler != null) {
                autoInit.a.c(com.google.firebase.a.class, changeHandler);
                autoInit.c = null;
            }
            com.google.firebase.d firebaseApp = messaging.a_4;
            firebaseApp.a();
            SharedPreferences.Editor editor = firebaseApp.a.getSharedPreferences("com.google.firebase.messaging", 0).edit();
            editor.putBoolean("auto_init", true);
            editor.apply();
            messaging.i();
            autoInit.d = Boolean.TRUE;
        }
        FirebaseMessaging.c().f().b(new com.google.android.gms.tasks.d<String>() {
            @Override
            public void a(com.google.android.gms.tasks.i<String> task) {
                if (!task.m()) {
                    Log.w("GOOGLE LOGIN", "Fetching FCM registration token failed", task.h());
                    return;
                }
                fcmToken = task.i();
            }
        });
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
                String legalName = "Name";
                String legalEmail = emailText;
                String legalPassword = passwordText;
                String legalPhone = "";
                String authMethod = "email";
                String profileImage = "photo";
                String cleanFullName = legalName.replaceAll("[^A-Za-z0-9]", "");
                if (fcmToken != null) {
                    loginUser(this, legalPhone, legalEmail, legalPassword, cleanFullName, promoCode, authMethod, profileImage);
                } else {
                    FirebaseMessaging.c().f().b(new com.google.android.gms.tasks.d<String>() {
                        @Override
                        public void a(com.google.android.gms.tasks.i<String> task) {
                            if (!task.m()) {
                                Log.w("GOOGLE LOGIN", "Fetching FCM registration token failed", task.h());
                                return;
                            }
                            fcmToken = task.i();
                            loginUser(ActivitySignInNew.this, legalPhone, legalEmail, legalPassword, cleanFullName, promoCode, authMethod, profileImage);
                        }
                    });
                }
            } else {
                if (nameText.isEmpty()) {
                    Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneText.isEmpty() || !b0.a("^[6-9]{1}[0-9]{9}$", phoneInput.getText().toString())) {
                    Toast.makeText(this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!termsCheckBox.isChecked() || !gdprCheckBox.isChecked()) {
                    Toast.makeText(this, "Please Select All Terms and Conditions", Toast.LENGTH_SHORT).show();
                    return;
                }
                String legalEmail = emailText;
                String legalPassword = passwordText;
                String legalPhone = phoneText;
                String authMethod = "email";
                String profileImage = "photo";
                if (fcmToken != null) {
                    registerUser(this, legalPhone, legalEmail, legalPassword, nameText, promoCode, authMethod, profileImage);
                } else {
                    FirebaseMessaging.c().f().b(new com.google.android.gms.tasks.d<String>() {
                        @Override
                        public void a(com.google.android.gms.tasks.i<String> task) {
                            if (!task.m()) {
                                Log.w("GOOGLE LOGIN", "Fetching FCM registration token failed", task.h());
                                return;
                            }
                            fcmToken = task.i();
                            registerUser(ActivitySignInNew.this, legalPhone, legalEmail, legalPassword, nameText, promoCode, authMethod, profileImage);
                        }
                    });
                }
            }
        });
        ImageView backButton = findViewById(R.id.back_icon);
        backButton.setOnClickListener((v) -> {
            Intent intent = new Intent(ActivitySignInNew.this, ActivitySignInNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        x loginManager = x.c();
        m manager = callbackManager;
        o facebookCallback = new o<z>() {
            @Override
            public void a(q exception) {
                Log.e("TOKEN::", exception.getMessage());
            }
            @Override
            public void b(z loginResult) {
                Log.e("TOKEN::", String.valueOf(loginResult.a));
                com.facebook.a accessToken = loginResult.a;
                h0 request = h0.j_2.i(
                        accessToken,
                        (object, response) -> {
                            String name = object.optString("name");
                            String email = object.optString("email");
                            String id = object.optString("id");
                            socialLogin(email, name, id, "1");
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,id");
                request.d_3 = parameters;
                request.d();
            }
        };
        // Register the login callback with the callback manager
        if (!(manager instanceof com.facebook.internal.d)) {
            throw new q("Unexpected CallbackManager, please use the provided Factory.");
        }
        com.facebook.internal.d callbackManagerImpl = (com.facebook.internal.d) manager;
        int loginRequestCode = com.facebook.internal.d.c.Login.toRequestCode();
        w loginCallback = new w(loginManager, facebookCallback);
        callbackManagerImpl.a.put(loginRequestCode, loginCallback);
        googleSignInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySignInNew activity = ActivitySignInNew.this;
                GoogleSignInOptions defaultOptions = GoogleSignInOptions.D;
                new HashSet<>();
                new HashMap<>();
                Objects.requireNonNull(defaultOptions, "null reference");
                HashSet<Scope> scopes = new HashSet<>(defaultOptions.c);
                boolean serverAuthCodeRequested = defaultOptions.x;
                boolean forceCodeForRefreshToken = defaultOptions.y;
                String serverClientId = defaultOptions.z;
                Account account = defaultOptions.d;
                String hostedDomain = defaultOptions.A;
                Map<Integer, com.google.android.gms.auth.api.signin.internal.a> extensions = GoogleSignInOptions.y(defaultOptions.B);
                String logSessionId = defaultOptions.C;
                com.google.android.gms.common.internal.q.e("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
                com.google.android.gms.common.internal.q.b(serverClientId == null
                        || serverClientId.equals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"),
                        "two different server client ids provided");
                scopes.add(GoogleSignInOptions.F);
                if (scopes.contains(GoogleSignInOptions.I)) {
                    Scope scope = GoogleSignInOptions.H;
                    if (scopes.contains(scope)) {
                        scopes.remove(scope);
                    }
                }
                if (account == null || !scopes.isEmpty()) {
                    scopes.add(GoogleSignInOptions.G);
                }
                GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                        serverAuthCodeRequested, forceCodeForRefreshToken,
                        "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", hostedDomain, extensions, logSessionId);
                com.google.android.gms.auth.api.signin.b client = new com.google.android.gms.auth.api.signin.b(activity, gso);
                Context context = client.a_4;
                int implementation = client.e();
                int implementationIndex = implementation - 1;
                if (implementation == 0) {
                    throw null;
                }
                Intent intent;
                if (implementationIndex != 2) {
                    if (implementationIndex != 3) {
                        GoogleSignInOptions clientOptions = client.d_3;
                        com.google.android.gms.auth.api.signin.internal.m.a.a("getNoImplementationSignInIntent()");
                        intent = com.google.android.gms.auth.api.signin.internal.m.a(context, clientOptions);
                        intent.setAction("com.google.android.gms.auth.NO_IMPL");
                    } else {
                        intent = com.google.android.gms.auth.api.signin.internal.m.a(context, client.d_3);
                    }
                } else {
                    GoogleSignInOptions clientOptions = client.d_3;
                    com.google.android.gms.auth.api.signin.internal.m.a.a("getFallbackSignInIntent()");
                    intent = com.google.android.gms.auth.api.signin.internal.m.a(context, clientOptions);
                    intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                }
                activity.googleSignInLauncher.b(intent, null);
            }
        });
        facebookSignInCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                x loginManager = x.c();
                ComponentActivity activity = ActivitySignInNew.this;
                Collection<String> permissions = Arrays.asList("public_profile", "email");
                if (permissions != null) {
                    for (String permission : permissions) {
                        if (x.j_2.b(permission)) {
                            throw new q("Cannot pass a publish or manage permission (" + permission
                                    + ") to a request for read authorization");
                        }
                    }
                }
                com.facebook.login.q loginConfig = new com.facebook.login.q(permissions, null, 2);
                if (activity instanceof androidx.activity.result.e) {
                    Log.w(x.l_2,
                            "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().");
                }
                p.d request = loginManager.a(loginConfig);
                loginManager.g(activity, request);
                com.facebook.internal.d.b callbackRegistry = com.facebook.internal.d.b;
                com.facebook.internal.d.c requestCodeOffset = com.facebook.internal.d.c.Login;
                callbackRegistry.a(requestCodeOffset.toRequestCode(), new v(loginManager));
                Intent intent = loginManager.b(request);
                boolean started = false;
                if (loginManager.j(intent)) {
                    try {
                        activity.startActivityForResult(intent, requestCodeOffset.toRequestCode());
                        started = true;
                    } catch (ActivityNotFoundException e) {
                        // reported below as a failed login attempt
                    }
                }
                if (!started) {
                    q failure = new q("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
                    loginManager.d(activity, p.e.a.ERROR, null, failure, false, request);
                    throw failure;
                }
            }
        });
    }
    public static void loginUser(ActivitySignInNew activity, final String phone, final String email, final String password, final String name, final String promocode, final String reg_type, final String photo) {
        try {
            String url = ApiConstants.userLoginUrl + name + "&email=" + email + "&token=" + activity.fcmToken + "&password=" + password + "&phone=" + phone + "&promocode=" + promocode + "&pkg=" + activity.getPackageName();
            activity.apiClient.get(url, ApiConstants.userLoginUrl, true);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "Something went wrong. Please try again!");
        }
    }
    public static void registerUser(ActivitySignInNew activity, final String phone, final String email, final String password, final String name, final String promocode, final String reg_type, final String photo) {
        try {
            String url = ApiConstants.userRegisterUrl + name + "&email=" + email + "&token=" + activity.fcmToken + "&password=" + password + "&phone=" + phone + "&promocode=" + promocode + "&pkg=" + activity.getPackageName();
            activity.apiClient.get(url, ApiConstants.userRegisterUrl, true);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "Something went wrong. Please try again!");
        }
    }
    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        callbackManager.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        z.b();
    }
    @Override
    public void onSuccess(Object requestTag, org.json.c jsonObject) {
        if (requestTag.equals(ApiConstants.userRegisterUrl)) {
            try {
                org.json.a jsonArray = jsonObject.e("ALL_IN_ONE_VIDEO");
                int i = 0;
                while (i < jsonArray.g()) {
                    final org.json.c pjsonobj;
                    pjsonobj = jsonArray.d(i);
                    userJson = jsonArray.d(i);
                    if (pjsonobj.a.containsKey("msg")) {
                        errorMessage = pjsonobj.a("msg").toString();
                        ApiConstants.userStatus = pjsonobj.d("success");
                    } else {
                        ApiConstants.userStatus = pjsonobj.d("success");
                        userName = pjsonobj.a("name").toString();
                        userId = pjsonobj.a("user_id").toString();
                        if (userJson != null) {
                            try {
                                System.out.println("Tomas_login_user_id" + userJson.a("user_id").toString());
                                userSession.editor.putString("user_id", userJson.a("user_id").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("name", userJson.a("name").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("email", userJson.a("email").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("phone", userJson.a("phone").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planid", userJson.a("planid").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planactive", userJson.a("planactive").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("plandays", userJson.a("plandays").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planstart", userJson.a("planstart").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planend", userJson.a("planend").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("user_token", userJson.a("user_token").toString());
                                userSession.editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    i++;
                }
            } catch (org.json.b e) {
                e.printStackTrace();
            }
            onLoginSuccess();
        } else {
            try {
                org.json.a jsonArray = jsonObject.e("ALL_IN_ONE_VIDEO");
                int i = 0;
                while (i < jsonArray.g()) {
                    final org.json.c pjsonobj;
                    pjsonobj = jsonArray.d(i);
                    userJson = jsonArray.d(i);
                    if (pjsonobj.a.containsKey("msg")) {
                        errorMessage = pjsonobj.a("msg").toString();
                        ApiConstants.userStatus = pjsonobj.d("success");
                    } else {
                        ApiConstants.userStatus = pjsonobj.d("success");
                        userName = pjsonobj.a("name").toString();
                        userId = pjsonobj.a("user_id").toString();
                        if (userJson != null) {
                            try {
                                System.out.println("Tomas_login_user_id" + userJson.a("user_id").toString());
                                userSession.editor.putString("user_id", userJson.a("user_id").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("name", userJson.a("name").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("email", userJson.a("email").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("phone", userJson.a("phone").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planid", userJson.a("planid").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planactive", userJson.a("planactive").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("plandays", userJson.a("plandays").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planstart", userJson.a("planstart").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("planend", userJson.a("planend").toString());
                                userSession.editor.commit();
                                userSession.editor.putString("user_token", userJson.a("user_token").toString());
                                userSession.editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    i++;
                }
            } catch (org.json.b e) {
                e.printStackTrace();
            }
            onLoginSuccess();
        }
    }
    public class MyLifecycleObserver implements androidx.lifecycle.d {
        public MyLifecycleObserver(ActivityResultRegistry registry) {
        }
        @Override
        public void b(androidx.lifecycle.m owner) {
            B.d("SignIn", owner, new androidx.activity.result.contract.c(), new androidx.activity.result.b() {
                @Override
                public void c(Object resultValue) {
                    androidx.activity.result.a result = (androidx.activity.result.a) resultValue;
                    // Handle result
                    if (result.b_3 == RESULT_OK) {
                        Intent data = result.c;
                        com.google.android.gms.tasks.i<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a.a(data);
                        handleGoogleSignInTask(task);
                    }
                }
            });
        }
    }
    public final void handleGoogleSignInTask(com.google.android.gms.tasks.i<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.j(com.google.android.gms.common.api.b.class);
            handleGoogleAccount(account);
        } catch (com.google.android.gms.common.api.b e) {
            Log.w("GOOGLE LOGIN", "signInResult:failed code=" + e.b.c);
        }
    }
    public final void handleGoogleAccount(GoogleSignInAccount account) {
        if (account != null) {
            Log.w("GOOGLE LOGIN", "signInResult:=" + account.e);
            socialLogin(account.e, account.D, account.c, "3");
        }
    }
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
    @Override
    public void onFailure(Object requestTag, Throwable throwable) {
    }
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
                String url = ApiConstants.socialLoginUrl + full_name + "&email=" + email + "&social_id=" + token + "&register_type=" + reg_type + "&token=" + fcmToken;
                apiClient.get(url, ApiConstants.socialLoginUrl, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(this, "Something went wrong. Please try again!");
        }
    }
    public static final int DEFAULT_FLAG = 0b00000000000000000000000000000000000;
    public void onLoginSuccess() {
        if (ApiConstants.userStatus == 0) {
            showToast(this, errorMessage);
        } else {
            email = userSession.getString("email");
            appController.setLoggedIn(true);
            SharedPreferences.Editor editor = appController.getSharedPreferences(appController.prefsName, Context.MODE_PRIVATE).edit();
            editor.putString("user_id", userId);
            editor.putString("user_name", userName);
            editor.putString("email", email);
            editor.apply();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
