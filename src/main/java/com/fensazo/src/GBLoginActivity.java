/*
 * Signs users in by three routes: a mobile number with a one-time code, Facebook, or Google. The
 * code route takes two taps. The first tap on either button shows the input fields and opens the
 * platform's phone-number hint picker. A later tap sends the number to the server, either to
 * request a code or, with the code typed into the password field, to confirm it. Each completed
 * login writes the user's profile fields into shared preferences and then goes through
 * launchActivity, which picks the next screen from the FROMACTIVITY extra. Results from Facebook,
 * Google and the hint picker all come back through onActivityResult, told apart by request code.
 */
package com.fensazo.src;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.fensazo.R;
import com.fensazo.customviews.SmartButton;
import com.fensazo.customviews.SmartEditText;
import com.fensazo.customviews.SmartTextView;
import com.fensazo.library.GBDataProvider;
import com.fensazo.smart.SmartApplication;
import com.fensazo.smart.SmartUtils;
import com.fensazo.smartListeners.AlertNeutral;
import com.fensazo.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks because the credentials client built in preOnCreate
 * registers this activity through addConnectionCallbacks and enableAutoManage.
 */
public class GBLoginActivity extends GBLoginMasterActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GBLoginActivity";
    /**
     * Built in initGooglePlus. It supplies the Google sign-in intent and is also used to sign out
     * a previous Google session.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that lets onActivityResult recognise the result of the Google sign-in screen.
     */
    private static final int RC_SIGN_IN = 938;
    /**
     * Set from the "FROMACTIVITY" extra, so it is null when the caller passed none. launchActivity
     * tests it with TextUtils.isEmpty, so a null value sends the user to the home screen.
     */
    private String FROM_ACTIVITY = "";
    private GBDataProvider gbDataProvider;
    private TextInputLayout mobile_layout;
    private TextInputLayout password_layout;
    private SmartEditText input_mobile;
    private SmartEditText input_password;
    private SmartButton btnLogin;
    private SmartButton btnLoginWithOtp;
    private SmartTextView btnSignup;
    private SmartTextView btnNewPassword;
    private SmartButton btnFbLogin;
    private SmartButton btnGPLogin;
    /**
     * Receives the Facebook login result once onActivityResult forwards it. It must be registered
     * with LoginManager before the login dialog returns.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the latest Facebook token. It is written by the login success callback, by the token
     * tracker and by the Facebook button before it decides whether a new login is needed.
     */
    private AccessToken mAccessToken;
    private AccessTokenTracker accessTokenTracker;

    /**
     * Permission request codes handled in onRequestPermissionsResult. 701 is accepted and ignored,
     * and 702 retries the code request once the permission is granted.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 701;
    private static final int REQUEST_CODE_ASK_SMS_PERMISSIONS = 702;

    /**
     * Request code passed when starting the new-password screen.
     */
    private final int GET_OTP = 1;

    private GoogleApiClient mGoogleApiClient;
    private boolean mIsResolving = false;
    /**
     * Set to true when the Google sign-in screen is launched. It is cleared in onActivityResult
     * when that screen returns without RESULT_OK.
     */
    private boolean mShouldResolve = false;

    @Override
    public void preOnCreate() {
        // Registers the Facebook login callback. On success it stores the token and fetches the
        // profile. A cancel is ignored, and an error shows its message in a snackbar.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mAccessToken = loginResult.getAccessToken();
                GetUserProfile(mAccessToken);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                SmartUtils.showSnackBar(GBLoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT);

            }
        });

        // Keeps mAccessToken in step with the SDK's current token. It only reports changes between
        // startTracking in onStart and stopTracking in onStop.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                mAccessToken = currentAccessToken;
            }
        };

        // The credentials client feeds the phone-number hint picker in requestHint.
        // enableAutoManage ties its connection to this activity's lifecycle.
        mCredentialsApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API).build();

        // Creates the SMS receiver only once, so every onResume and onPause pair registers and
        // unregisters the same instance.
        if (smsReceiver == null) {
            smsReceiver = new GBMessageReceiver();
        }
    }

    @Override
    public void initComponents() {
        // The intent data and gbDataProvider are set up before initGooglePlus. That method can
        // start performGoogleLogin at once, and that path uses the provider.
        super.initComponents();
        getIntentData();
        gbDataProvider = new GBDataProvider(GBLoginActivity.this);
        mobile_layout = (TextInputLayout) findViewById(R.id.mobile_layout);
        password_layout = (TextInputLayout) findViewById(R.id.password_layout);
        input_mobile = (SmartEditText) findViewById(R.id.input_mobile);
        input_password = (SmartEditText) findViewById(R.id.input_password);
        btnLogin = (SmartButton) findViewById(R.id.btnLogin);
        btnLoginWithOtp = (SmartButton) findViewById(R.id.btnLoginWithOtp);
        btnSignup = (SmartTextView) findViewById(R.id.btnSignup);
        btnNewPassword = (SmartTextView) findViewById(R.id.btnNewPassword);
        btnFbLogin = (SmartButton) findViewById(R.id.btnFbLogin);
        btnGPLogin = (SmartButton) findViewById(R.id.btnGPLogin);
        // When a Google account is still signed in on the device, this starts a server login
        // straight away without any tap.
        initGooglePlus();
        otpReceiver = new OtpReceiver();
        // Listens for the local "getOtp" broadcast. The receiver is removed again in onDestroy.
        LocalBroadcastManager.getInstance(GBLoginActivity.this).registerReceiver(otpReceiver, new IntentFilter("getOtp"));
        selectDrawerItem(4);
    }

    private OtpReceiver otpReceiver;

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on the application context for SMS Retriever broadcasts. onPause unregisters
        // it through the same context, so each registration is undone before the next resume.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        getApplicationContext().registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApplicationContext().unregisterReceiver(smsReceiver);
    }


    @Override
    public void prepareViews() {
        // Pre-fills the mobile field with the number saved by the last successful login. The field
        // is empty if nothing was saved.
        input_mobile.setText(SmartApplication.readSharedPreferences().getString("usermobile", ""));
    }

    @Override
    public void setActionListeners() {
        super.setActionListeners();
        // Clears the mobile error as soon as the field holds non-whitespace text. Emptying the
        // field again does not restore the error; that only happens on the next AuthenticateUser
        // check.
        input_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (input_mobile.getText().toString().trim().length() > 0) {
                    mobile_layout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

        });
        // Same rule for the code field: the error is cleared once any non-whitespace character is
        // typed.
        input_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (input_password.getText().toString().trim().length() > 0) {
                    password_layout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

        });
        // The password field is hidden at first. The first tap reveals both fields, hides the code
        // button and asks for a number hint. Any tap while the password field is visible validates
        // the input and confirms the code.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password_layout.getVisibility() == View.GONE) {
                    mobile_layout.setVisibility(View.VISIBLE);
                    password_layout.setVisibility(View.VISIBLE);
                    btnLoginWithOtp.setVisibility(View.GONE);
                    requestHint();
                } else {
                    AuthenticateUser(btnLogin);
                }

            }
        });

        // The first tap, while the mobile field is hidden, shows only that field and hides the
        // login button. Later taps validate the number and ask the server to send a code.
        btnLoginWithOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile_layout.getVisibility() == View.GONE) {
                    mobile_layout.setVisibility(View.VISIBLE);
                    btnLogin.setVisibility(View.GONE);
                    requestHint();
                } else {
                    AuthenticateUser(btnLoginWithOtp);
                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GBLoginActivity.this, GBRegisterUserActivity.class);
                startActivity(i);
            }
        });
        btnNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GBLoginActivity.this, GBGetNewPassword.class);
                startActivityForResult(i, GET_OTP);
            }
        });
        // An existing Facebook token skips the login dialog and goes straight to the profile
        // request. Otherwise the SDK login dialog opens, and its result comes back through
        // onActivityResult and callbackManager.
        btnFbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccessToken = AccessToken.getCurrentAccessToken();
                if (mAccessToken != null) {
                    GetUserProfile(mAccessToken);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(GBLoginActivity.this, Arrays.asList("public_profile", "email", "user_friends"));
                }
            }
        });
        btnGPLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClicked();
            }
        });
    }

    private void getIntentData() {
        // getStringExtra returns null when the caller did not set "FROMACTIVITY".
        FROM_ACTIVITY = getIntent().getStringExtra("FROMACTIVITY");
    }

    /**
     * Validation stops at the first failure and puts the message on the matching layout. The
     * mobile check runs on the untrimmed text. For example, "98765 " with a trailing space passes
     * the empty test but fails isDigitsOnly because of the space. The code field is required only
     * when the button is btnLogin.
     */
    private void AuthenticateUser(SmartButton button) {
        boolean status = false;
        if (TextUtils.isEmpty(input_mobile.getText().toString())) {
            status = false;
            mobile_layout.setError(getString(R.string.validation_value_required));
        } else if (!TextUtils.isDigitsOnly(input_mobile.getText().toString())) {
            status = false;
            mobile_layout.setError(getString(R.string.validation_invlaid_mobile_number));
        } else if (TextUtils.isEmpty(input_password.getText().toString()) && button.getId() == R.id.btnLogin) {
            status = false;
            password_layout.setError(getString(R.string.validation_value_required));
        } else {
            status = true;
        }
        if (status) {
            showLoadingDialog();
            // The button decides the server call. btnLoginWithOtp requests a code, sending the
            // mobile number, the current code text and the stored latitude and longitude (each "0"
            // if never saved). btnLogin confirms the entered code.
            if (button.getId() == R.id.btnLoginWithOtp) {
                gbDataProvider.authenticateUser(input_mobile.getText().toString().trim(), input_password.getText().toString().trim(), SmartApplication.readSharedPreferences().getString("latitude", "0"), SmartApplication.readSharedPreferences().getString("longitude", "0"), new WebCallListener() {
                    @Override
                    public void onCallComplete(int result, String MSG, ArrayList<HashMap<String, String>> lists, Object webResponObj) {
                        // Result 200 opens the code confirmation screen. Result 207 opens
                        // registration through the signup button's own click handler. Any other
                        // result shows the server message in a dialog.
                        if (result == 200) {
                            try {
                                JSONObject jsonObject = (JSONObject) webResponObj;
                                Bundle bundle;
                                // Cloning the extras passes FROMACTIVITY and the other caller
                                // extras on to the confirmation screen without changing this
                                // activity's intent.
                                if (getIntent().getExtras() != null) {
                                    bundle = (Bundle)getIntent().getExtras().clone();
                                } else {
                                    bundle = new Bundle();
                                }
                                bundle.putString("IN_USER_DATA", jsonObject.getJSONObject("data").toString());
                                Intent i = new Intent(GBLoginActivity.this, GBLoginUserOtpConfirm.class);
                                i.putExtras(bundle);
                                // This activity is stored in the confirmation screen's static
                                // field before that screen starts, so the reference is already in
                                // place when it opens.
                                GBLoginUserOtpConfirm.gbLoginActivity = GBLoginActivity.this;
                                startActivity(i);
                                // Returns the form to its collapsed state, with both buttons
                                // visible and both fields hidden. A user who comes back starts
                                // again from the first tap.
                                btnLogin.setVisibility(View.VISIBLE);
                                btnLoginWithOtp.setVisibility(View.VISIBLE);
                                mobile_layout.setVisibility(View.GONE);
                                password_layout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result == 207) {
                            btnSignup.callOnClick();
                        } else {
                            SmartUtils.getOKDialog(GBLoginActivity.this, MSG, getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        // Runs after every branch, so the loading dialog closes whatever the
                        // result.
                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgressUpdate(int percent) {

                    }
                });
            } else {
                // The mobile number is sent here without trimming, unlike the request call above,
                // while the code is trimmed.
                gbDataProvider.confirmLoginOtp(input_mobile.getText().toString(), input_password.getText().toString().trim(), new WebCallListener() {
                    @Override
                    public void onCallComplete(int result, String MSG, ArrayList<HashMap<String, String>> lists, Object webResponObj) {
                        hideLoadingDialog();
                        // On 200 the profile fields from "data" are saved and the user is marked
                        // logged in. The stored "password" entry, which OtpReceiver copies into
                        // the field, is overwritten with null. launchActivity sits outside the
                        // try, so it runs after any 200 response.
                        if (result == 200) {
                            try {
                                JSONObject jsonObject = (JSONObject) webResponObj;

                                SmartApplication.writeSharedPreferences("user", jsonObject.getJSONObject("data").toString());
                                SmartApplication.writeSharedPreferences("u_profilephoto", jsonObject.getJSONObject("data").optString("u_profilephoto"));
                                SmartApplication.writeSharedPreferences("userID", jsonObject.getJSONObject("data").getString("u_id"));
                                SmartApplication.writeSharedPreferences("usermobile", jsonObject.getJSONObject("data").getString("u_mobile"));
                                // The display name is first and last name joined by a space.
                                // optString gives "" for a missing part, so a user with only
                                // "u_fname" of "Asha" is stored as "Asha ".
                                SmartApplication.writeSharedPreferences("username", jsonObject.getJSONObject("data").optString("u_fname") + " " + jsonObject.getJSONObject("data").optString("u_lname"));
                                SmartApplication.writeSharedPreferences("password", null);
                                SmartApplication.writeSharedPreferences("isLoggedIn", true);
                                // Stored as "0" when the server omits the flag.
                                SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", jsonObject.getJSONObject("data").optString("allow_fill_suppllier_info", "0"));
                                btnLogin.setVisibility(View.VISIBLE);
                                btnLoginWithOtp.setVisibility(View.VISIBLE);
                                mobile_layout.setVisibility(View.GONE);
                                password_layout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            launchActivity();
                        } else if (result == 207) {
                            btnSignup.callOnClick();
                        } else {
                            SmartUtils.getOKDialog(GBLoginActivity.this, MSG, getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int which) {
                                }
                            });
                            // On failure the fields are collapsed and the code button shown again,
                            // so the next attempt starts with a fresh hint request.
                            mobile_layout.setVisibility(View.GONE);
                            password_layout.setVisibility(View.GONE);
                            btnLoginWithOtp.setVisibility(View.VISIBLE);
                        }
                        hideLoadingDialog();
                    }

                    @Override
                    public void onProgressUpdate(int percent) {

                    }
                });
            }
        }
    }

    private void initGooglePlus() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // If preferences already mark a user as logged in, reaching this screen signs out both the
        // Google client and Facebook before any new login.
        if (SmartApplication.readSharedPreferences().getBoolean("isLoggedIn", false)) {
            mGoogleSignInClient.signOut();
            LoginManager.getInstance().logOut();
        }
        // getLastSignedInAccount returns null when no Google account is cached. In that case the
        // user has to tap the Google button.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(GBLoginActivity.this);
        if (googleSignInAccount != null) {
            performGoogleLogin(googleSignInAccount);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Token tracking runs only while the activity is started and is stopped again in onStop.
        accessTokenTracker.startTracking();
    }

    @Override
    protected void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();

    }

    private void onSignInClicked() {
        // This progress dialog stays up until the RC_SIGN_IN result arrives, where
        // onActivityResult hides it.
        SmartUtils.showProgressDialog(GBLoginActivity.this, getString(R.string.signin_in), false);
        mShouldResolve = true;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void GetUserProfile(AccessToken currentAccessToken) {
        // Asks the Graph API for the signed-in user's profile. The callback hands the returned
        // JSON object to performFacebookLogin.
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("@@@GraphResponse:::", response.toString());
                        Log.v("@@@UserResponse:::", object.toString());
                        performFacebookLogin(object);
                    }
                });

        Bundle parameters = new Bundle();
        // Requests only the id, name, email and a picture 200 pixels wide. performFacebookLogin
        // reads the first three with getString and the picture URL from picture.data.url.
        parameters.putString("fields", "id,name,email,picture.width(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                break;
            case REQUEST_CODE_ASK_SMS_PERMISSIONS:
                // Reads only the first grant result. If granted, the code request is retried with
                // the OTP button. Otherwise a dialog explains that SMS permission is needed.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AuthenticateUser(btnLoginWithOtp);
                } else {
                    SmartUtils.getOKDialog(this, "Sms Permission required for mobile verification", getString(R.string.caption_ok), false, new AlertNeutral() {
                        @Override
                        public void NeutralMathod(DialogInterface dialog, int which) {

                        }
                    });
                }
                break;
            default:
                // Request codes not handled here go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Fills the password field with the OTP stored in preferences
    private class OtpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast intent's contents are ignored and the code is read from the "password"
            // preference. Whoever sends "getOtp" must write that preference first.
            input_password.setText(SmartApplication.readSharedPreferences().getString("password", ""));
        }
    }

    public void launchActivity() {
        // A null or empty origin goes to the home screen. The non-empty values are compared
        // case-insensitively, so "myads" matches "MyAds". A value that matches no branch does
        // nothing, and this screen stays open.
        if (!TextUtils.isEmpty(FROM_ACTIVITY)) {
            if (FROM_ACTIVITY.equalsIgnoreCase("Chat")) {
                Intent i = new Intent(this, GBMessagesListActivity.class);
                // The messages list is opened for the user who just logged in, using the "userID"
                // saved during login.
                i.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("ChatDetail")) {
                Intent i = new Intent(this, GBChatConversationsActivity.class);
                // Chat conversation routes forward the caller's IN_* extras unchanged, so the
                // conversation reopens where the user left it. The WithMessage variant also
                // carries IN_MESSAGE.
                i.putExtra("IN_USERID", getIntent().getStringExtra("IN_USERID"));
                i.putExtra("IN_USER_ACTIVE", getIntent().getStringExtra("IN_USER_ACTIVE"));
                i.putExtra("IN_ADID", getIntent().getStringExtra("IN_ADID"));
                i.putExtra("IN_PRODUCT_DATA", getIntent().getSerializableExtra("IN_PRODUCT_DATA"));
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("ChatDetailWithMessage")) {
                Intent i = new Intent(this, GBChatConversationsActivity.class);
                i.putExtra("IN_USERID", getIntent().getStringExtra("IN_USERID"));
                i.putExtra("IN_USER_ACTIVE", getIntent().getStringExtra("IN_USER_ACTIVE"));
                i.putExtra("IN_ADID", getIntent().getStringExtra("IN_ADID"));
                i.putExtra("IN_MESSAGE", getIntent().getStringExtra("IN_MESSAGE"));
                i.putExtra("IN_PRODUCT_DATA", getIntent().getSerializableExtra("IN_PRODUCT_DATA"));
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("MyFavourites")) {
                Intent i = new Intent(this, GBMyFavouriteActivity.class);
                i.putExtra("IN_USERID", SmartApplication.readSharedPreferences().getString("userID", ""));
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("MyAccount")) {
                Intent i = new Intent(this, GBHomeOlxActivity.class);
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("Notifications")) {
                Intent i = new Intent(this, GBNotificationsListActivity.class);
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("MyAds")) {
                Intent i = new Intent(this, GBMyAdsActivity.class);
                startActivity(i);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("Favourites")) {
                // These origins started this screen for a result. They get RESULT_OK and return to
                // the caller instead of opening a new screen.
                setResult(RESULT_OK);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("Report")) {
                setResult(RESULT_OK);
                finish();
            } else if (FROM_ACTIVITY.equalsIgnoreCase("Call")) {
                // Only closes this screen, returning the user to whatever opened it.
                finish();
            }
        } else {
            Intent i = new Intent(this, GBHomeOlxActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void performFacebookLogin(final JSONObject facebook) {
        // getString throws when the Graph object lacks "name", "email" or "id". The outer catch
        // then prints the trace, and no server call is made.
        try {
            showLoadingDialog();
            System.out.println(facebook);
            gbDataProvider.authenticateUserFacebook(facebook.getString("name"), facebook.getString("email"), facebook.getString("id"), SmartApplication.readSharedPreferences().getString("latitude", "0"), SmartApplication.readSharedPreferences().getString("longitude", "0"), new WebCallListener() {
                @Override
                public void onCallComplete(int result, String MSG, ArrayList<HashMap<String, String>> lists, Object webResponObj) {
                    if (result == 200) {
                        try {
                            JSONObject jsonObject = (JSONObject) webResponObj;

                            // Prefers the Facebook picture URL. When the Graph object has no
                            // "picture" key, picture is "" and the server's "u_profilephoto" is
                            // stored instead.
                            String picture = facebook.has("picture") ? facebook.getJSONObject("picture").getJSONObject("data").optString("url") : "";
                            if (TextUtils.isEmpty(picture)) {
                                SmartApplication.writeSharedPreferences("u_profilephoto", jsonObject.getJSONObject("data").optString("u_profilephoto"));
                            } else {
                                SmartApplication.writeSharedPreferences("u_profilephoto", picture);
                            }
                            SmartApplication.writeSharedPreferences("user", jsonObject.getJSONObject("data").toString());
                            SmartApplication.writeSharedPreferences("userID", jsonObject.getJSONObject("data").getString("u_id"));
                            SmartApplication.writeSharedPreferences("usermobile", jsonObject.getJSONObject("data").getString("u_mobile"));
                            SmartApplication.writeSharedPreferences("username", jsonObject.getJSONObject("data").optString("u_fname") + " " + jsonObject.getJSONObject("data").optString("u_lname"));
                            SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", jsonObject.getJSONObject("data").optString("allow_fill_suppllier_info", "0"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        sendSocialInteractionInfo("Facebook", "Login");

                        // A missing user ID after a 200 response ends the Facebook session and
                        // shows a generic error. A user ID with no saved mobile number opens the
                        // phone verification flow without marking the user logged in. Only users
                        // who have both are marked logged in and sent on.
                        if (!TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("userID", ""))) {
                            if (TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("usermobile", ""))) {
                                // The static reference is set on the second verification step
                                // before the first step starts. That lets the later screen reach
                                // this activity.
                                GBSocialLoginVerifyPhoneStep2.gbLoginActivity = GBLoginActivity.this;
                                Intent i = new Intent(GBLoginActivity.this, GBSocialLoginVerifyPhoneStep1.class);
                                startActivity(i);
                            } else {
                                SmartApplication.writeSharedPreferences("isLoggedIn", true);
                                launchActivity();
                            }
                        } else {
                            LoginManager.getInstance().logOut();
                            SmartUtils.getOKDialog(GBLoginActivity.this, "Something wrong happened!!", getString(R.string.caption_ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    } else {
                        SmartUtils.getOKDialog(GBLoginActivity.this, MSG, getString(R.string.caption_ok), false, new AlertNeutral() {
                            @Override
                            public void NeutralMathod(DialogInterface dialog, int which) {

                            }
                        });
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onProgressUpdate(int percent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the Google account's name, email and ID with the stored location to the server. The
     * response is handled like Facebook's, except that no user ID check is made here.
     */
    private void performGoogleLogin(GoogleSignInAccount acct) {
        try {
            showLoadingDialog();
            String personId = acct.getId();
            String personName = acct.getDisplayName();
            String email = acct.getEmail();
            // Null when the account has no photo. It is final so the callback can read it, and
            // TextUtils.isEmpty below treats null like an empty string.
            final String profilepic = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

            Log.e(TAG, "ID: " + acct.getId() + ",Name: " + personName + ", email: " + email);
            gbDataProvider.authenticateUserGoogle(personName, email, personId, SmartApplication.readSharedPreferences().getString("latitude", "0"), SmartApplication.readSharedPreferences().getString("longitude", "0"), new WebCallListener() {
                @Override
                public void onCallComplete(int result, String MSG, ArrayList<HashMap<String, String>> lists, Object webResponObj) {
                    if (result == 200) {
                        try {
                            JSONObject jsonObject = (JSONObject) webResponObj;
                            SmartApplication.writeSharedPreferences("user", jsonObject.getJSONObject("data").toString());
                            SmartApplication.writeSharedPreferences("userID", jsonObject.getJSONObject("data").getString("u_id"));
                            SmartApplication.writeSharedPreferences("usermobile", jsonObject.getJSONObject("data").getString("u_mobile"));
                            SmartApplication.writeSharedPreferences("username", jsonObject.getJSONObject("data").optString("u_fname") + " " + jsonObject.getJSONObject("data").optString("u_lname"));
                            SmartApplication.writeSharedPreferences("allow_fill_suppllier_info", jsonObject.getJSONObject("data").optString("allow_fill_suppllier_info", "0"));
                            // A Google photo URL, when present, is saved both as the profile photo
                            // and under "u_profilephotosocial". Otherwise the server's photo is
                            // used.
                            if (TextUtils.isEmpty(profilepic)) {
                                SmartApplication.writeSharedPreferences("u_profilephoto", jsonObject.getJSONObject("data").optString("u_profilephoto"));
                            } else {
                                SmartApplication.writeSharedPreferences("u_profilephoto", profilepic);
                                SmartApplication.writeSharedPreferences("u_profilephotosocial", profilepic);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        sendSocialInteractionInfo("Google+", "Login");

                        // With no saved mobile number the user goes through phone verification
                        // first. Only otherwise is "isLoggedIn" set and the next screen launched.
                        if (TextUtils.isEmpty(SmartApplication.readSharedPreferences().getString("usermobile", ""))) {
                            GBSocialLoginVerifyPhoneStep2.gbLoginActivity = GBLoginActivity.this;
                            Intent i = new Intent(GBLoginActivity.this, GBSocialLoginVerifyPhoneStep1.class);
                            startActivity(i);
                        } else {
                            SmartApplication.writeSharedPreferences("isLoggedIn", true);
                            launchActivity();
                        }

                    } else {
                        SmartUtils.getOKDialog(GBLoginActivity.this, MSG, getString(R.string.caption_ok), false, new AlertNeutral() {
                            @Override
                            public void NeutralMathod(DialogInterface dialog, int which) {

                            }
                        });
                    }
                    hideLoadingDialog();
                }

                @Override
                public void onProgressUpdate(int percent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK uses its own login request offset, so only that code is forwarded to
        // callbackManager.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == RC_SIGN_IN) {
            // A cancelled Google sign-in still reaches handleSignInResult. The completed task then
            // throws ApiException, and that handler shows the message.
            SmartUtils.hideProgressDialog();
            if (resultCode != RESULT_OK) {
                mShouldResolve = false;
            }

            mIsResolving = false;
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        // Checked with a separate if rather than else-if. It works because 1000 differs from the
        // Google and Facebook codes.
        if (requestCode == RC_HINT) {
            if (resultCode == RESULT_OK) {
                // The credential ID is the phone number the user picked. The literal "+91" prefix
                // is removed so the rest can pass the digits-only check. For example,
                // "+919876543210" becomes "9876543210", while a number with any other prefix keeps
                // its "+" and fails validation.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                input_mobile.setText(credential.getId().replace("+91",""));
                // In code mode the password field is hidden, so the code request is sent at once.
                // In password mode the user still has to type the code.
                if(password_layout.getVisibility() == View.GONE) {
                    btnLoginWithOtp.callOnClick();
                }
            } else {
                // If the picker is dismissed, focus moves to the field so the number can be typed
                // by hand.
                input_mobile.requestFocus();
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed or cancelled sign-in. The catch logs the
            // status code and shows the message in a snackbar.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            performGoogleLogin(account);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            SmartUtils.showSnackBar(this, e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * These callbacks are required by the GoogleApiClient interfaces. The hint picker needs no
     * reaction to connection events.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * One instance, created in preOnCreate and registered or unregistered on each resume and
     * pause.
     */
    private GBMessageReceiver smsReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the local broadcast registration made in initComponents.
        LocalBroadcastManager.getInstance(GBLoginActivity.this).unregisterReceiver(otpReceiver);
    }

    @Override
    public void manageAppBar(ActionBar mActionBar, Toolbar mToolbar, ActionBarDrawerToggle mToggle) {
        super.manageAppBar(mActionBar, mToolbar, mToggle);
        // The title is set after the superclass has configured the toolbar.
        mToolbar.setTitle(getString(R.string.nav_my_account));
    }

    private GoogleApiClient mCredentialsApiClient;
    /**
     * Request code that sends the hint picker's result to its branch in onActivityResult.
     */
    private static final int RC_HINT = 1000;

    private void requestHint() {

        // Asks only for phone-number identifiers, so the picker offers the device's numbers rather
        // than email accounts.
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mCredentialsApiClient, hintRequest);
        try {
            // The picker's result arrives in onActivityResult under RC_HINT. If launching fails,
            // the exception is printed and the field keeps its current text.
            startIntentSenderForResult(intent.getIntentSender(), RC_HINT, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.login;
    }
}
