/*
 * Admin home screen. When a connection exists, onCreate fetches dashboard counts with a GET
 * request and fills the count views, wires every tile to its screen, asks for external storage
 * permissions on Android M and above if either is missing, and, for a logged-in user, sends the
 * Firebase messaging token to the server. Without a connection it shows a toast and finishes
 * before any listener is set. onRestart fetches the counts again each time the user comes back
 * from a child screen, so the numbers reflect changes made there. Logout clears the local cart and
 * session and restarts at the splash screen.
 */
package com.pp.rahultransconnect;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    DBHelper db;
    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    /**
     * Held as a field so the dialog's cancel listener can cancel it; it is replaced with a new
     * task on every fetch because an AsyncTask instance can execute only once.
     */
    AsyncTask<String, Void, String> getSellerDashboard_Async;

    /**
     * llSliders opens AdminOffersActivity, and its count view tvSliders shows the "offers" value;
     * llSliderImages opens SlidersActivity and has no count view.
     */
    LinearLayout llNewOrders, llProcessingOrders, llCompletedOrders, llDeliveredOrders, llCancelledOrders, llCustomers,
            llCategories, llSliders, llSliderImages, llChangePassword, llLogout;
    TextView tvNewOrders, tvProcessingOrders, tvCompletedOrders, tvDeliveredOrders, tvCancelledOrders, tvCustomers,
            tvCategories, tvSliders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);

        llNewOrders = findViewById(R.id.llNewOrders);
        llProcessingOrders = findViewById(R.id.llProcessingOrders);
        llCompletedOrders = findViewById(R.id.llCompletedOrders);
        llDeliveredOrders = findViewById(R.id.llDeliveredOrders);
        llCancelledOrders = findViewById(R.id.llCancelledOrders);
        llCustomers = findViewById(R.id.llCustomers);
        llCategories = findViewById(R.id.llCategories);
        llSliders = findViewById(R.id.llSliders);
        llSliderImages = findViewById(R.id.llSliderImages);
        llChangePassword = findViewById(R.id.llChangePassword);

        tvNewOrders = findViewById(R.id.tvNewOrders);
        tvProcessingOrders = findViewById(R.id.tvProcessingOrders);
        tvCompletedOrders = findViewById(R.id.tvCompletedOrders);
        tvDeliveredOrders = findViewById(R.id.tvDeliveredOrders);
        tvCancelledOrders = findViewById(R.id.tvCancelledOrders);
        tvCustomers = findViewById(R.id.tvCustomers);
        tvCategories = findViewById(R.id.tvCategories);
        tvSliders = findViewById(R.id.tvSliders);

        llLogout = findViewById(R.id.llLogout);

        db = new DBHelper(this);
        cd = new ConnectionDetector(this);

        // Click listeners, the permission request and token registration happen only in this
        // branch; offline, the activity finishes right away.
        if (cd.isConnectingToInternet()) {
            // The query text is appended as-is, so get_url must already end where a parameter can
            // follow.
            String urlStr = Config.get_url + "action=get_admin_dashboard";
            getSellerDashboard_Async = new GetSellerDashboard_Async();
            getSellerDashboard_Async.execute(urlStr);

            llNewOrders.setOnClickListener(this);
            llProcessingOrders.setOnClickListener(this);
            llCompletedOrders.setOnClickListener(this);
            llDeliveredOrders.setOnClickListener(this);
            llCancelledOrders.setOnClickListener(this);
            llCustomers.setOnClickListener(this);
            llCategories.setOnClickListener(this);
            llSliders.setOnClickListener(this);
            llSliderImages.setOnClickListener(this);
            llChangePassword.setOnClickListener(this);
            llLogout.setOnClickListener(this);

            // Runtime permission requests exist only from Android M; request code 100 is used, and
            // the dashboard loads without waiting for the user's answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(AdminDashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(AdminDashboardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }
            }

            // Token registration is limited to logged-in users because the request sends the
            // stored client id.
            if(db.isLoggedIn()){
                displayFirebaseRegId();
            }

        } else {
            Toast.makeText(AdminDashboardActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The connection is checked again on each return, since it may have dropped while a child
        // screen was open.
        cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            String urlStr = Config.get_url + "action=get_admin_dashboard";
            // A fresh task instance, because the one created earlier has already run.
            getSellerDashboard_Async = new GetSellerDashboard_Async();
            getSellerDashboard_Async.execute(urlStr);
        } else {
            Toast.makeText(AdminDashboardActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Tiles are matched by reference against the view fields set in onCreate.
        if (v == llNewOrders) {
            Intent intent = new Intent(this, NewOrdersActivity.class);
            startActivity(intent);
        } else if (v == llProcessingOrders) {
            Intent intent = new Intent(this, ProcessingOrdersActivity.class);
            startActivity(intent);
        } else if (v == llCompletedOrders) {
            Intent intent = new Intent(this, CompletedOrdersActivity.class);
            startActivity(intent);
        } else if (v == llDeliveredOrders) {
            Intent intent = new Intent(this, DeliveredOrdersActivity.class);
            startActivity(intent);
        } else if (v == llCancelledOrders) {
            Intent intent = new Intent(this, CancelledOrdersActivity.class);
            startActivity(intent);
        } else if (v == llCustomers) {
            Intent intent = new Intent(this, CustomersActivity.class);
            startActivity(intent);
        } else if (v == llCategories) {
            Intent intent = new Intent(this, AdminCategoriesActivity.class);
            startActivity(intent);
        } else if (v == llSliders) {
            Intent intent = new Intent(this, AdminOffersActivity.class);
            startActivity(intent);
        } else if (v == llSliderImages) {
            Intent intent = new Intent(this, SlidersActivity.class);
            startActivity(intent);
        } else if (v == llChangePassword) {
            Intent intent = new Intent(this, AdminChangePasswordActivity.class);
            startActivity(intent);
        } else if (v == llLogout) {
            // Logout is purely local: the cart and stored session are cleared, and no request goes
            // to the server.
            db.emptyCart();
            db.logout();
            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK with CLEAR_TOP removes any activities above an existing splash screen in
            // the task, and finish() removes this dashboard.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Performs the GET request for the dashboard URL in the background and fills the count views
     * from the JSON reply.
     */
    class GetSellerDashboard_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminDashboardActivity.this);
            dialog.setMessage("Getting Dashboard");
            dialog.setCanceledOnTouchOutside(false);
            // Pressing back cancels the dialog, and this listener then cancels the request.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getSellerDashboard_Async.cancel(true);
                }
            });

            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before any parsing, so it closes on every outcome.
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // When "result" is not "true", the counts keep their previous values and no
                    // message is shown.
                    if (jsonObject.getString("result").equals("true")) {
                        // All keys are read before any view is updated, so one missing key throws
                        // JSONException and leaves every count unchanged.
                        String new_orders = jsonObject.getString("new_orders");
                        String processing_orders = jsonObject.getString("processing_orders");
                        String completed_orders = jsonObject.getString("completed_orders");
                        String delivered_orders = jsonObject.getString("delivered_orders");
                        String cancelled_orders = jsonObject.getString("cancelled_orders");
                        String categories = jsonObject.getString("categories");
                        String clients = jsonObject.getString("clients");
                        // The "sliders" value is not used, but the key must still be present or
                        // the whole update is skipped.
                        jsonObject.getString("sliders");
                        String offers = jsonObject.getString("offers");

                        tvNewOrders.setText(new_orders+"");
                        tvProcessingOrders.setText(processing_orders+"");
                        tvCompletedOrders.setText(completed_orders+"");
                        tvDeliveredOrders.setText(delivered_orders+"");
                        tvCancelledOrders.setText(cancelled_orders+"");
                        tvCategories.setText(categories+"");
                        tvCustomers.setText(clients+"");
                        tvSliders.setText(offers+"");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(AdminDashboardActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //Get Firebase Registration ID
    private void displayFirebaseRegId() {
        // Fetching the instance ID is asynchronous; the completion listener runs once it finishes,
        // and only then is the token posted.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the error is logged, nothing is sent and the "gcm_sent" flag
                        // stays as it was.
                        if (!task.isSuccessful()) {
                            Log.e("Token", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // Posts the token to the server off the main thread.
                        new AsyncTask<String, Void, String>() {
                            // The "NSS" preferences file records whether the server accepted the
                            // token.
                            SharedPreferences sharedPreferences = getSharedPreferences("NSS", MODE_PRIVATE);
                            @Override
                            protected String doInBackground(String... voids) {
                                HashMap<String, String> args = new HashMap<>();
                                args.put("action", "update_gcm");
                                // The client id is read from a new DBHelper on the application
                                // context, inside the background thread.
                                args.put("client_id", new DBHelper(getApplicationContext()).getId());
                                args.put("gcm_id", token);
                                return new JSONParser().doPostRequest(Config.post_url, args);
                            }

                            @Override
                            protected void onPostExecute(String data) {
                                super.onPostExecute(data);
                                // Only a "true" result sets the flag to true, and only an empty or
                                // null reply sets it to false; any other result or malformed JSON
                                // leaves it unchanged.
                                if( null != data && data.length() > 0) {
                                    try {
                                        JSONObject object = new JSONObject(data);
                                        if( object.getString("result").equals("true") ) {
                                            sharedPreferences.edit().putBoolean("gcm_sent", true).apply();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } // try
                                } else {
                                    sharedPreferences.edit().putBoolean("gcm_sent", false).apply();
                                } // if
                            } // onPostExecute
                        }.execute(); // AsyncTask


                    }
                });
    } // displayFirebaseRegId



}
