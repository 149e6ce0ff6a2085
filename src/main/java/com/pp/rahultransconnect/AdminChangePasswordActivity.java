/*
 * Lets the signed-in user change their password. onClick checks the old, new and confirm fields in
 * that order and stops at the first failure, marking that field with an error or showing a toast.
 * Only when every check passes and a connection exists does it start UpdatePasswordAsync with the
 * old password, the new password and the id from DBHelper. The task posts these to the server off
 * the main thread. On a "true" result it stores the password returned by the server in DBHelper,
 * returns RESULT_OK and closes the screen; any other reply keeps the screen open and leaves the
 * local password unchanged.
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

public class AdminChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Local store that supplies the id sent to the server and receives the new password after a
     * successful update.
     */
    DBHelper db;
    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    /**
     * Held as a field so the progress dialog's cancel listener can reach the running task and
     * cancel it.
     */
    AsyncTask<String, Void, String> updatePasswordAsync;

    EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnUpdatePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_change_password);

        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        btnUpdatePassword = findViewById(R.id.btnUpdatePassword);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        btnUpdatePassword.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v == btnUpdatePassword){
            // Raw field text is what gets sent; trimming below is used only for the length checks,
            // so "abcde  " passes and is posted with its trailing spaces.
            String oldPassword = etOldPassword.getText().toString();
            String newPassword = etNewPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();

            // The empty check comes before the minimum-length check, so a blank field gets "Enter
            // password" rather than the length message; "abcd" trims to 4, which is below 5 and
            // fails the next check.
            if(oldPassword.trim().length() <= 0){
                etOldPassword.setError("Enter password");
                etOldPassword.requestFocus();
                return;
            }

            if(oldPassword.trim().length() < 5){
                etOldPassword.setError("Enter at least 5 characters");
                etOldPassword.requestFocus();
                return;
            }

            if(newPassword.trim().length() <= 0){
                etNewPassword.setError("Enter password");
                etNewPassword.requestFocus();
                return;
            }

            if(newPassword.trim().length() < 5){
                etNewPassword.setError("Enter at least 5 characters");
                etNewPassword.requestFocus();
                return;
            }

            if(confirmPassword.trim().length() <= 0){
                etConfirmPassword.setError("Confirm password");
                etConfirmPassword.requestFocus();
                return;
            }

            if(confirmPassword.trim().length() < 5){
                etConfirmPassword.setError("Enter at least 5 characters");
                etConfirmPassword.requestFocus();
                return;
            }

            // Exact comparison of the untrimmed text, so "abcde" and "abcde " count as different.
            if(!confirmPassword.equals(newPassword)){
                Toast.makeText(AdminChangePasswordActivity.this, "Passwords are not matching", Toast.LENGTH_SHORT).show();
                return;
            }

            if(cd.isConnectingToInternet()){
                updatePasswordAsync = new UpdatePasswordAsync();
                // The argument order must match doInBackground: index 0 is the old password, 1 the
                // new password, 2 the client id.
                updatePasswordAsync.execute(oldPassword, newPassword, db.getId());
            }else {
                Toast.makeText(AdminChangePasswordActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs the password update request on a background thread and handles the reply back on the UI
     * thread.
     */
    class UpdatePasswordAsync extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(AdminChangePasswordActivity.this);
            dialog.setMessage("Updating password");
            // A touch outside the dialog does not close it, but the back key cancels it, and the
            // listener then cancels the task.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updatePasswordAsync.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "update_password");
            params.put("old_password", strings[0]);
            params.put("new_password", strings[1]);
            params.put("client_id", strings[2]);
            // Returns the raw response body; a null or blank body is handled in onPostExecute.
            return jsonParser.doPostRequest(Config.post_url, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if(s != null && s.trim().length() > 0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing "result" or "client_password" key throws JSONException and is
                    // reported as an invalid response.
                    if(jsonObject.getString("result").equals("true")){
                        // The stored password is the value echoed by the server, not the text
                        // typed into the field.
                        String newPassword = jsonObject.getString("client_password");
                        db.updatePassword(newPassword);
                        Toast.makeText(AdminChangePasswordActivity.this, "Password successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // Reports success to any activity that started this screen for a result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Toast.makeText(AdminChangePasswordActivity.this, "Password not updated", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdminChangePasswordActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(AdminChangePasswordActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
