/*
 * Checks the mobile number and password locally, then posts action login to Config.post_url. On
 * result "true", all nine returned client fields are saved with db.login. An ADMIN account starts
 * AdminDashboardActivity in a new, cleared task. Every successful login then finishes this screen,
 * so other users go back to the previous activity.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with mobile number and password. The client returned by the server is stored through
 * DBHelper; the admin goes to the dashboard, a customer returns to the screen they came from.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    DBHelper db;
    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    AsyncTask<String, Void, String> loginAsync;

    EditText etMobile, etPassword;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            String mobile = etMobile.getText().toString().trim();
            // The password is trimmed only for the checks and sent as typed, so " abcde" passes
            // and is sent with its leading space.
            String password = etPassword.getText().toString();

            if (mobile.length() <= 0) {
                etMobile.setError("Enter mobile number");
                etMobile.requestFocus();
                return;
            }

            // Only the length is checked, so any text of 10 or more characters is accepted here.
            if (mobile.length() < 10) {
                etMobile.setError("Enter valid mobile number");
                etMobile.requestFocus();
                return;
            }

            if (password.trim().length() <= 0) {
                etPassword.setError("Enter password");
                etPassword.requestFocus();
                return;
            }

            // With " abcd ", the trimmed length is 4, so the check fails.
            if (password.trim().length() < 5) {
                etPassword.setError("Enter at least 5 characters");
                etPassword.requestFocus();
                return;
            }

            if (cd.isConnectingToInternet()) {
                loginAsync = new LoginAsync();
                // The order here must match strings[0] (mobile) and strings[1] (password) in
                // doInBackground.
                loginAsync.execute(mobile, password);
            } else {
                Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class LoginAsync extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Logging in");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling keeps the screen open, so the user can retry.
                    loginAsync.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "login");
            params.put("client_mobile", strings[0]);
            params.put("client_password", strings[1]);
            return jsonParser.doPostRequest(Config.post_url, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("result").equals("true")) {
                        // client_type is read once and used both when saving the client and when
                        // choosing where to go next.
                        String client_type = jsonObject.getString("client_type");

                        // getString throws before db.login if any of the nine keys is missing, so
                        // nothing is saved in that case.
                        db.login(jsonObject.getString("client_id"),
                                jsonObject.getString("client_name"),
                                jsonObject.getString("client_mobile"),
                                jsonObject.getString("client_email"),
                                jsonObject.getString("client_password"),
                                jsonObject.getString("client_address"),
                                jsonObject.getString("client_area_name"),
                                jsonObject.getString("client_pincode"),
                                client_type);

                        if (client_type.equals("ADMIN")) {
                            Intent intent = new Intent(LoginActivity.this, AdminDashboardActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so back
                            // from the dashboard does not return to login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        // Non-admin users are not sent anywhere, so finishing shows whatever
                        // activity opened login.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Invalid mobile number or password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, with no message to the user.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
