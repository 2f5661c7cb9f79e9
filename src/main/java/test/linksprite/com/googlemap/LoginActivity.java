/*
 * Shows a login form prefilled from stored preferences and sends the typed email and password to
 * the server through the application's shared HttpUtils. The reply decides the path. A reply with
 * an "error" key shows that text in a dialog and leaves the screen as it is. Any other reply is
 * parsed for its jwt, the credentials are stored for the next start, and MainActivity is opened
 * with the jwt. A network failure shows a generic network-failure dialog instead.
 */
package test.linksprite.com.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import test.linksprite.com.googlemap.APP.App;
import test.linksprite.com.googlemap.model.LoginResponse;

/**
 * Launcher screen: logs in with the remembered or typed email and password, then opens
 * MainActivity with the jwt of the reply.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailField;
    private EditText passwordField;
    private HttpUtils mHttps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        App app = (App) getApplication();
        // One HttpUtils comes from the App object and is shared by every screen, so requests from
        // all screens go through the same queue.
        mHttps = app.getHttpUtils();
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        // These are the same keys that login writes after a successful reply, so a returning user
        // only needs to tap the button.
        emailField.setText(SpUtils.getString(this, Constant.EMAIL));
        passwordField.setText(SpUtils.getString(this, Constant.PASSWD));
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a field holding only spaces counts as empty and no
                // request is sent.
                String email = emailField.getText().toString().trim();
                String passwd = passwordField.getText().toString().trim();
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(passwd)) {
                    login(email, passwd);
                }
            }
        });
    }

    /**
     * A reply with an "error" key shows it in an error dialog. Any other reply remembers
     * the email and password and moves on.
     */
    private void login(final String email, final String passwd) {
        // The request body uses the same Constant keys as the stored preferences, for example
        // {EMAIL: email, PASSWD: passwd}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Constant.EMAIL, email);
            jsonObject.put(Constant.PASSWD, passwd);
            mHttps.getHttpData(jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // This check runs before Gson parsing, so a rejected login stores nothing and
                    // does not leave the screen.
                    if (jsonObject.has("error")) {
                        SweetAlertDialog sd = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                        sd.setTitleText(jsonObject.optString("error"));
                        sd.show();
                        return;
                    }
                    LoginResponse response = new Gson().fromJson(jsonObject.toString(), LoginResponse.class);
                    // The credentials are saved only here, after the server has accepted them, so
                    // a wrong password never replaces the remembered one.
                    SpUtils.setData(LoginActivity.this, Constant.EMAIL, email);
                    SpUtils.setData(LoginActivity.this, Constant.PASSWD, passwd);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("jwt", response.jwt);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    SweetAlertDialog sd = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sd.setTitleText(getResources().getString(R.string.network_fail));
                    sd.show();
                }
            });
        } catch (JSONException e) {
            // This is reached only if building the body fails, and then no request is sent and
            // nothing is shown.
            e.printStackTrace();
        }
    }
}
