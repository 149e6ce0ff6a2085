/*
 * Edits five profile fields: name, email, address, area and pincode. onCreate fills them from the
 * first row of db.getProfile(). On click, the fields are trimmed and checked in order, and then
 * UpdateProfileAsync posts action update_profile with the stored client id. If the server replies
 * with result "true", the local profile is rewritten from its reply, and the screen finishes with
 * RESULT_OK.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
 * Edits the stored client's name, email and address. The server's reply is stored and the caller
 * gets RESULT_OK.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    DBHelper db;
    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    AsyncTask<String, Void, String> updateProfileAsync;

    EditText etName, etEmail, etAddress, etAreaName, etPincode;
    Button btnUpdateProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etAddress = findViewById(R.id.etAddress);
        etAreaName = findViewById(R.id.etAreaName);
        etPincode = findViewById(R.id.etPincode);
        btnUpdateProfile = findViewById(R.id.btnUpdateProfile);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        Cursor cursor_profile = db.getProfile();
        // With no stored profile, moveToFirst() is false and the fields stay empty.
        if (cursor_profile.moveToFirst()) {
            // Adding "" turns a null column into the text "null", which then shows in the field.
            etName.setText("" + cursor_profile.getString(cursor_profile.getColumnIndex("client_name")));
            etEmail.setText("" + cursor_profile.getString(cursor_profile.getColumnIndex("client_email")));
            etAddress.setText("" + cursor_profile.getString(cursor_profile.getColumnIndex("client_address")));
            etAreaName.setText("" + cursor_profile.getString(cursor_profile.getColumnIndex("client_area_name")));
            etPincode.setText("" + cursor_profile.getString(cursor_profile.getColumnIndex("client_pincode")));
        }
        // The cursor is closed here in both cases, because it is read only inside onCreate.
        cursor_profile.close();

        btnUpdateProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpdateProfile) {
            String name = etName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String address = etAddress.getText().toString().trim();
            String areaName = etAreaName.getText().toString().trim();
            String pincode = etPincode.getText().toString().trim();

            // The checks run in field order and stop at the first empty one, so if both name and
            // email are empty, only name is flagged.
            if (name.length() <= 0) {
                etName.setError("Enter name");
                etName.requestFocus();
                return;
            }

            if (email.length() <= 0) {
                etEmail.setError("Enter email");
                etEmail.requestFocus();
                return;
            }

            if (address.length() <= 0) {
                etAddress.setError("Enter address");
                etAddress.requestFocus();
                return;
            }

            if (areaName.length() <= 0) {
                etAreaName.setError("Enter area");
                etAreaName.requestFocus();
                return;
            }

            if (pincode.length() <= 0) {
                etPincode.setError("Enter pincode");
                etPincode.requestFocus();
                return;
            }

            if (cd.isConnectingToInternet()) {
                updateProfileAsync = new UpdateProfileAsync();
                // The argument order must match the strings[0] to strings[4] indices used in
                // doInBackground.
                updateProfileAsync.execute(name, email, address, areaName, pincode);
            } else {
                Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class UpdateProfileAsync extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(EditProfileActivity.this);
            dialog.setMessage("Updating profile");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling does not close the screen, so the user can submit again.
                    updateProfileAsync.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "update_profile");
            // The client id comes from the local database, not from the form.
            params.put("client_id", "" + db.getId());
            params.put("client_name", strings[0]);
            params.put("client_email", strings[1]);
            params.put("client_address", strings[2]);
            params.put("client_area_name", strings[3]);
            params.put("client_pincode", strings[4]);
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
                        // The profile is stored from the values the server sent back, not from the
                        // typed fields, so every key has to be in the reply.
                        db.updateProfile(jsonObject.getString("client_name"),
                                jsonObject.getString("client_email"),
                                jsonObject.getString("client_address"),
                                jsonObject.getString("client_area_name"),
                                jsonObject.getString("client_pincode"));
                        Toast.makeText(EditProfileActivity.this, "Profile successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The result intent has no extras, so the caller learns only that the
                        // update succeeded.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(EditProfileActivity.this, "Failed to update profile", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one missing a key, is only logged, so the screen stays
                    // open with no message.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditProfileActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
