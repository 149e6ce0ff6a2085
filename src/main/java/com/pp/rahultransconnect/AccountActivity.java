/*
 * Shows the signed-in customer's profile from the local database and loads their orders from the
 * server into a list. onCreate builds the views and a reusable order-details dialog, fills the
 * profile through showProfile and starts GetClientOrders_Async; without a connection the screen
 * closes at once. Tapping an order starts GetOrderDetails_Async, which refills the shared detail
 * list and only then shows the dialog. Edit profile returns through onActivityResult with request
 * code 100 to re-read the profile, and logout wipes local state before restarting at the splash
 * screen.
 */
package com.pp.rahultransconnect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.OrderAdapter;
import com.pp.rahultransconnect.adapters.OrderDetailAdapter;
import com.pp.rahultransconnect.datamodel.OrderDetailItem;
import com.pp.rahultransconnect.datamodel.OrderItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in customer's profile and orders. Tapping an order shows its lines in a dialog.
 */
public class AccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Local store that gives the customer id used in both request URLs, the profile row, and the
     * cart and login state cleared on logout.
     */
    DBHelper db;
    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    /**
     * Kept as fields so each progress dialog's cancel listener can reach and cancel the request it
     * belongs to.
     */
    AsyncTask<String, Void, String> getClientOrders_Async, getOrderDetails_Async;

    TextView tvName, tvMobile, tvEmail, tvAddress, tvEditProfile, tvLogout;

    ListView lvOrders;
    /**
     * The order rows; the item click handler reads this same list by position, so it must stay in
     * step with what the adapter shows.
     */
    ArrayList<OrderItem> list = new ArrayList<>();
    OrderAdapter adapter;

    /**
     * Built once here and reused for every tapped order; GetOrderDetails_Async clears and refills
     * detailList before each show.
     */
    Dialog orderDetailsDialog;
    ListView lvOrderDetails;
    ArrayList<OrderDetailItem> detailList = new ArrayList<>();
    OrderDetailAdapter detailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        tvName = findViewById(R.id.tvName);
        tvMobile = findViewById(R.id.tvMobile);
        tvEmail = findViewById(R.id.tvEmail);
        tvAddress = findViewById(R.id.tvAddress);
        tvEditProfile = findViewById(R.id.tvEditProfile);
        tvLogout = findViewById(R.id.tvLogout);
        lvOrders = findViewById(R.id.lvOrders);

        adapter = new OrderAdapter(this, list);
        lvOrders.setAdapter(adapter);

        orderDetailsDialog = new Dialog(AccountActivity.this);
        orderDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        orderDetailsDialog.setContentView(R.layout.order_details_dialog);
        lvOrderDetails = orderDetailsDialog.findViewById(R.id.lvOrderDetails);

        detailAdapter = new OrderDetailAdapter(this, detailList);
        lvOrderDetails.setAdapter(detailAdapter);

        tvEditProfile.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        db = new DBHelper(this);
        cd = new ConnectionDetector(this);

        showProfile();

        if (cd.isConnectingToInternet()) {
            try {
                // The id is URL-encoded and appended to Config.get_url, so for id 7 the query part
                // reads action=get_client_orders&client_id=7.
                String url = Config.get_url + "action=get_client_orders&client_id=" + URLEncoder.encode("" + db.getId(), "utf-8");
                getClientOrders_Async = new GetClientOrders_Async();
                getClientOrders_Async.execute(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(AccountActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // Without a connection the screen closes, since it has nothing to show but the orders.
            finish();
        }

        // The connection is checked again per tap, because it may have dropped after the list
        // loaded.
        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderItem orderItem = list.get(position);
                if (cd.isConnectingToInternet()) {
                    try {
                        // Both the order id and the customer id are sent, e.g. order 15 for
                        // customer 7 gives action=get_order_details&order_id=15&client_id=7.
                        String url = Config.get_url + "action=get_order_details&order_id=" + URLEncoder.encode("" + orderItem.getOrder_id(), "utf-8")
                                + "&client_id=" + URLEncoder.encode("" + db.getId(), "utf-8");
                        getOrderDetails_Async = new GetOrderDetails_Async();
                        getOrderDetails_Async.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AccountActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the first profile row from the database; when there is no row the text views keep
     * whatever they held.
     */
    void showProfile() {
        Cursor cursor_profile = db.getProfile();
        if (cursor_profile.moveToFirst()) {
            String client_name = cursor_profile.getString(cursor_profile.getColumnIndex("client_name"));
            String client_mobile = cursor_profile.getString(cursor_profile.getColumnIndex("client_mobile"));
            String client_email = cursor_profile.getString(cursor_profile.getColumnIndex("client_email"));
            String client_address = cursor_profile.getString(cursor_profile.getColumnIndex("client_address"));
            String client_area_name = cursor_profile.getString(cursor_profile.getColumnIndex("client_area_name"));
            String client_pincode = cursor_profile.getString(cursor_profile.getColumnIndex("client_pincode"));

            tvName.setText("" + client_name);
            tvMobile.setText("" + client_mobile);
            tvEmail.setText("" + client_email);
            // The three address parts are joined with commas, e.g. "12 Main Rd", "Central" and
            // "400001" give "12 Main Rd, Central, 400001".
            tvAddress.setText("" + client_address + ", " + client_area_name + ", " + client_pincode);
        }
        // Closed on both paths, including when moveToFirst found no row.
        cursor_profile.close();
    }

    @Override
    public void onClick(View v) {
        if (v == tvEditProfile) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            // Request code 100 is matched in onActivityResult to refresh the profile after
            // editing.
            startActivityForResult(intent, 100);
        } else if (v == tvLogout) {
            // The cart is emptied before logging out, so a later login does not inherit the
            // previous customer's cart.
            db.emptyCart();
            db.logout();
            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TOP removes screens above the splash screen if it is still in the stack, and
            // finish() removes this one, so Back cannot return to the account.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit re-reads the profile; the order list is not reloaded.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showProfile();
        }
    }

    /**
     * Fetches the customer's orders on a background thread and appends one OrderItem per element
     * of the reply's data array.
     */
    class GetClientOrders_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(AccountActivity.this);
            dialog.setMessage("Getting your orders");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog, e.g. with Back, cancels the request so
                    // onPostExecute does not run for it.
                    getClientOrders_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; the raw reply string goes on to onPostExecute on the UI
            // thread.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A null or blank reply is treated as no connection rather than as an empty order
            // list.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Any result other than the string "true" is shown as having no orders.
                    if (object.getString("result").equals("true")) {
                        JSONArray array = object.getJSONArray("data");
                        // getString throws when a field is missing, which ends the loop; orders
                        // added before that element stay in the list.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String order_id = obj.getString("order_id");
                            String order_date = obj.getString("order_date");
                            String order_completion_date = obj.getString("order_completion_date");
                            String order_total = obj.getString("order_total");
                            String order_hd_charges = obj.getString("order_hd_charges");
                            String order_final_total = obj.getString("order_final_total");
                            String order_type = obj.getString("order_type");
                            String order_instructions = obj.getString("order_instructions");
                            String order_status = obj.getString("order_status");
                            String payment_type = obj.getString("payment_type");
                            String payment_status = obj.getString("payment_status");

                            adapter.add(new OrderItem(order_id, order_date, order_completion_date, order_total, order_hd_charges,
                                    order_final_total, order_type, order_instructions, order_status, payment_type, payment_status));
                        }
                    } else {
                        Toast.makeText(AccountActivity.this, "No orders to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the user sees the progress dialog close
                    // with no message.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AccountActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the lines of one order and shows them in the shared details dialog.
     */
    class GetOrderDetails_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(AccountActivity.this);
            dialog.setMessage("Getting order details");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getOrderDetails_Async.cancel(true);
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
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("result").equals("true")) {
                        // Clears the previous order's lines so the dialog shows only the tapped
                        // order.
                        detailAdapter.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String menu_name = obj.getString("menu_name");
                            String menu_price = obj.getString("menu_price");
                            String menu_qty = obj.getString("menu_qty");
                            String menu_total = obj.getString("menu_total");

                            detailAdapter.add(new OrderDetailItem(menu_name, menu_price, menu_qty, menu_total));
                        }
                        // Shown only after every line parsed; a JSONException part way leaves the
                        // dialog unshown.
                        orderDetailsDialog.show();
                    } else {
                        Toast.makeText(AccountActivity.this, "No results to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AccountActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
