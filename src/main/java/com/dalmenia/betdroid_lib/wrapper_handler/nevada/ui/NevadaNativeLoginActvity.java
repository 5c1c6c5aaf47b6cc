/*
 * Shows a native login form built in code: a user name field, a masked password field and three
 * buttons that all report to onClick. Log in checks both fields and sends them to
 * ResponseHanlderService. A successful response is stored in SingleInitConfig before POST_LOGIN is
 * posted on the app's event bus. Forgot PIN and Register post their own events at once. Every
 * posted event also finishes this activity, so what happens next is up to the bus subscribers.
 */
package com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.eventbus.NevadaEvent;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.NetWorkCallBacks;
import com.dalmenia.betdroid_lib.nativeNetwork.ResponseHanlderService;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * Native login of the stadium (Nevada) states: user name and password go to the mobile service; a good login
 * posts POST_LOGIN, the other buttons FORGOT_PIN and REGISTER, on the app's event bus, and closes the screen.
 */
public class NevadaNativeLoginActvity extends NevadaBaseActivity implements View.OnClickListener {
    private static final String TAG = "NevadaNativeLogin";
    private EditText userName;
    private EditText password;
    private Button login;
    private Button forgotPin;
    private Button register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        userName = new EditText(this);
        userName.setHint("User name");
        password = new EditText(this);
        password.setHint("Password");
        // TYPE_CLASS_TEXT has to be combined with the password variation for the field to mask
        // what is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(userName);
        layout.addView(password);
        login = addButton(layout, "Log in");
        forgotPin = addButton(layout, "Forgot PIN");
        register = addButton(layout, "Register");
        setContentView(layout);
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        // All buttons share this activity as listener, and onClick tells them apart by reference,
        // which is why each button is kept in a field.
        button.setOnClickListener(this);
        layout.addView(button);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (view == forgotPin) {
            postAndClose(NevadaEvent.EventType.FORGOT_PIN);
        } else if (view == register) {
            postAndClose(NevadaEvent.EventType.REGISTER);
        } else if (view == login) {
            // Only the user name is trimmed; the password is sent exactly as typed, spaces
            // included.
            doLogin(userName.getText().toString().trim(), password.getText().toString());
        }
    }

    private void doLogin(String user, String pass) {
        // Empty fields are stopped here, before any network call; a user name of only spaces
        // counts as empty after the trim.
        if (user.isEmpty() || pass.isEmpty()) {
            UiHelper.showDialog(this, "Log in", "Please enter your user name and password.");
            return;
        }
        // the service keeps the lobby as its activity: this screen closes after the login
        ResponseHanlderService.getInstance(null).doLogin(user, pass, new NetWorkCallBacks() {
            @Override
            public void onSuccess(Response response) {
                // Within onSuccess, a response that is not 2xx is shown as wrong credentials, and
                // the screen stays open for another try.
                if (response.isSuccessful()) {
                    // The body is cast to a Gson JsonObject, so any other body type makes this
                    // throw ClassCastException.
                    SingleInitConfig.instance().setPlayerLoginResponse((JsonObject) response.body());
                    postAndClose(NevadaEvent.EventType.POST_LOGIN);
                } else {
                    UiHelper.showDialog(NevadaNativeLoginActvity.this, "Log in", "The user name or password is not correct.");
                }
            }

            @Override
            public void onFailure(Object object) {
                UiHelper.showDialog(NevadaNativeLoginActvity.this, "Log in", "The service cannot be reached. Please try again.");
            }
        });
    }

    private void postAndClose(NevadaEvent.EventType type) {
        Log.i(TAG, "post " + type);
        BetdroidApplication.instance().getEventBus().post(new NevadaEvent(type));
        finish();
    }
}
