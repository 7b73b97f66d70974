/*
 * Presents a username/password form and a Facebook login button, and returns to the caller with
 * RESULT_OK when a password login task reports back or Facebook yields an access token.
 * attemptLogin validates the fields and hands the credentials to doLogin, which runs a LoginTask
 * whose listener drives showLoading, showError and loginSuccessful and saves the user to
 * AppSharedPreferences. The Facebook path depends on onActivityResult forwarding to the
 * CallbackManager created in initLoginWithFB. The static checkAndRelogin needs no activity
 * instance; it refreshes the stored token once it is more than a day old, after an optional server
 * clock sync.
 */
package com.welvirel.vietbando.activity;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.welvirel.vietbando.App;
import com.welvirel.vietbando.AppSharedPreferences;
import com.welvirel.vietbando.R;
import com.welvirel.vietbando.Settings;
import com.welvirel.vietbando.model.Result;
import com.welvirel.vietbando.model.User;
import com.welvirel.vietbando.task.add_point.ResultGetStoreTime;
import com.welvirel.vietbando.task.get_store.GetStoreTimeTask;
import com.welvirel.vietbando.task.login.Authentication;
import com.welvirel.vietbando.task.login.LoginFBTask;
import com.welvirel.vietbando.task.login.LoginTask;
import com.welvirel.vietbando.task.login.ParamsLogin;
import com.welvirel.vietbando.task.login.ResultLogin;
import com.welvirel.vietbando.utils.KeyboardUtils;
import com.welvirel.vietbando.widget.LoaderListener;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private AutoCompleteTextView mUserView;
    private EditText mPassView;
    private ViewGroup mLoginFormView;
    private View mLoadingView;
    private View mLoginButton;
    private TextView mErrorView;
    /**
     * The one login task kept at a time; doLogin cancels an unfinished earlier one before storing
     * a new one here.
     */
    private LoginTask mTask;
    /**
     * Created in initLoginWithFB during onCreate; onActivityResult dereferences it, so it must
     * exist before any result arrives.
     */
    CallbackManager callbackManager;
    /**
     * Token age limit in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before
     * widening to long; checkAndRelogin logs in again only when the age strictly exceeds it.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoginFormView = (ViewGroup) findViewById(R.id.view_login_form);
        mUserView = (AutoCompleteTextView) findViewById(R.id.editview_username);
        mPassView = (EditText) findViewById(R.id.editview_password);
        mLoginButton = findViewById(R.id.button_login);
        mErrorView = (TextView)findViewById(R.id.errorView);
        mLoadingView = findViewById(R.id.view_loading);

        // Appearing children, and the moves of their siblings, start a medium platform animation
        // time plus 100 ms late; enabling CHANGING also animates layout changes inside the form
        // that are not caused by children being added or removed.
        int shortFormOut = getResources().getInteger(android.R.integer.config_mediumAnimTime) + 100;
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.setStartDelay(LayoutTransition.APPEARING, shortFormOut);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, shortFormOut);
        mLoginFormView.setLayoutTransition(transition);

        mPassView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires on the custom IME action id matching button_login, or on IME_NULL, which a
                // hardware Enter key sends; returning true consumes the event so the keyboard
                // takes no default action.
                if (id == R.id.button_login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        showFormLogin();
        initLoginWithFB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result of the Facebook login screen so that the callback registered on the
        // login button runs.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoginWithFB(){
        // login with fb
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
        // Only the email read permission is requested.
        loginButton.setReadPermissions("email");
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token goes back to the caller as a Parcelable extra under "token". Nothing
                // is written to preferences here, and a null token leaves the activity open.
                AccessToken accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    Intent intent = new Intent();
                    intent.putExtra("token", accessToken);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            // Cancellation and errors both leave the form on screen without any message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Asks the Graph API asynchronously for the current token's id, name, link, email and picture;
     * the callback only logs the raw JSON, and nothing reaches the caller.
     */
    public void requestData(){
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (json != null) {
                    try {
                        Log.e("TEST", json.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private boolean isPasswordValid(String password) {
        // The only rule is a length above 2: "abc" passes and "ab" fails. attemptLogin checks for
        // emptiness first.
        return password.length() > 2;
    }

    /**
     * Checks run in order: empty username, empty password, password too short. Only the first
     * failure is marked, so an empty username hides a short password until the next attempt.
     */
    private void attemptLogin() {
        mUserView.setError(null);
        mPassView.setError(null);

        String username = mUserView.getText().toString();
        String password = mPassView.getText().toString();

        // Stops a shake still running from an earlier attempt before a new one may start.
        mLoginFormView.clearAnimation();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(username)) {
            mUserView.setError(getString(R.string.error_field_required));
            focusView = mUserView;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mPassView.setError(getString(R.string.error_field_required));
            focusView = mPassView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPassView.setError(getString(R.string.error_invalid_password));
            focusView = mPassView;
            cancel = true;
        }

        if (cancel) {
            // The failing field takes focus and its shake restarts; nothing is sent.
            focusView.requestFocus();
            focusView.clearAnimation();
            focusView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else {
            // Tries the password field when the call on the username field returns false.
            if (!KeyboardUtils.hideKeyboard(mUserView)){
                KeyboardUtils.hideKeyboard(mPassView);
            }
            doLogin(new Authentication(username, password));
        }
    }

    //update UI when have error
    public void showError(String message) {
        // Undoes showLoading: the button and fields are enabled again and the loader is hidden,
        // while the whole form shakes and the message is shown.
        mLoginButton.setEnabled(true);
        setFormEnable(true);

        mLoginFormView.clearAnimation();
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mLoginFormView.startAnimation(shake);

        mErrorView.setText(message);
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    //update UI when loading
    public void showLoading() {
        mLoginButton.setEnabled(false);
        mErrorView.setVisibility(View.GONE);
        // The fields stay disabled until showError runs or the activity finishes, so the input
        // cannot change while a request is running.
        setFormEnable(false);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    //update UI to show the editable login form
    public void showFormLogin() {
        mErrorView.setVisibility(View.GONE);
        setFormEnable(true);
        mLoginButton.setEnabled(true);
    }

    //update UI when login successful
    public void loginSuccessful() {
        // Clears any Facebook session held by LoginManager before returning.
        LoginManager.getInstance().logOut();
        mLoginButton.setEnabled(true);
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
        // overridePendingTransition must follow finish to replace the closing animation: no enter
        // animation and zoom_out on exit.
        overridePendingTransition(0, R.anim.zoom_out);
        mLoadingView.setVisibility(View.GONE);
    }

    private void setFormEnable(boolean enable) {
        mLoginFormView.setEnabled(enable);
        mUserView.setEnabled(enable);
        mPassView.setEnabled(enable);
    }

    //login by username and password
    public void doLogin(final Authentication authen) {
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mTask = null;
        }
        Settings.isLoginInternet = true;
        mTask = new LoginTask(authen, new LoaderListener() {
            @Override
            public void onLoading() {
                showLoading();
            }

            @Override
            public void onSuccess(Result result) {
                // Only a successful result saves the user, with the entered credentials, the
                // returned token and the current time as the age reference for checkAndRelogin;
                // loginSuccessful runs in either case. The cast relies on LoginTask delivering a
                // ResultLogin.
                if (result.isSuccess){
                    AppSharedPreferences pref = AppSharedPreferences.getInstance(getApplicationContext());
                    User user = new User();
                    user.userName = authen.username;
                    user.password = authen.password;
                    user.token = ((ResultLogin)result).token;
                    user.time = System.currentTimeMillis();
                    user.isFB = false;
                    pref.saveLoginUser(user);
                }
                loginSuccessful();
            }

            @Override
            public void onError(Exception e) {
                showError(e.getMessage());
            }
        });
        mTask.execute();
    }

    /**
     * Runs on the calling thread, because GetStoreTimeTask.getStoreTime and both login calls
     * return their results directly. When OTP is on and the clock is not yet synced, the server
     * time is passed to App.totp.syncClock; a null or failed answer leaves syncedTime false, so
     * the next call tries again.
     */
    public static void checkAndRelogin(Context context){
        if (Settings.otp && !Settings.syncedTime){
            // kiem tra thoi gian server
            ResultGetStoreTime storeTime = GetStoreTimeTask.getStoreTime();
            if (storeTime != null) {
                if (storeTime.isSuccess) {
                    App.totp.syncClock((long) storeTime.value);
                    Settings.syncedTime = true;
                }
            }
        }

        AppSharedPreferences pref = AppSharedPreferences.getInstance(context);
        User user = pref.getLoginUser();
        long tokenTime = user.time;
        long curTime = System.currentTimeMillis();
        // Example: with user.time = 1,000 and now = 86,401,001, delay is 86,400,001, which exceeds
        // ONE_DAY and triggers a new login; exactly one day later it does not.
        long delay = curTime - tokenTime;
        if (delay > ONE_DAY){
            try {
                // Password users log in again with the stored credentials; a failed result throws,
                // so nothing is saved.
                if (!user.isFB) {
                    String username = user.userName;
                    String password = user.password;
                    ResultLogin result = LoginTask.login(new Authentication(username, password));
                    if (!result.isSuccess)
                        throw new Exception("Error");
                    user.token = result.token;
                    user.time = curTime;
                    pref.saveLoginUser(user);
                }else{
                    // Facebook users are logged in again from the stored profile; gender becomes
                    // true only for the exact string "male".
                    ParamsLogin params = new ParamsLogin();
                    params.firstname = user.firstName;
                    params.lastname = user.lastName;
                    params.email = user.email;
                    params.gender = user.gender.equals("male");
                    user.token = LoginFBTask.login(params).value;
                    user.time = curTime;
                    pref.saveLoginUser(user);
                }
                // Reached only when the refresh succeeded; any exception skips this line and
                // leaves both the saved user and Settings.storeToken as they were.
                Settings.storeToken = user.token;
            }catch (Exception e){
            }

        }
    }
}
