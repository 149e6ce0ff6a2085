/*
 * Shows the orders whose status is the value orderStatus returns, loaded from the server and
 * parsed into AdminOrderItem rows. onCreate starts the load, and onRestart repeats it each time
 * the screen comes back into view, so the list is refreshed after returning from the details
 * screen; offline, either path closes the screen. Tapping a row opens AdminOrderDetailsActivity
 * with that order's fields as extras, and onDestroy cancels any load still in flight.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.AdminOrderAdapter;
import com.pp.rahultransconnect.datamodel.AdminOrderItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedOrdersActivity extends AppCompatActivity {

    ListView lvOrders;

    AdminOrderAdapter adapter;
    /**
     * Backing list handed to the adapter. The click listener reads it by tapped position, so it
     * must stay in the same order as the rows shown.
     */
    ArrayList<AdminOrderItem> list = new ArrayList<>();

    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    /**
     * Held so the dialog's cancel listener and onDestroy can cancel the current load; each load
     * makes a new task.
     */
    AsyncTask<String, Void, String> getAllOrders_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the new-orders layout, and only the lvOrders list is looked up from it.
        setContentView(R.layout.activity_new_orders);

        lvOrders = findViewById(R.id.lvOrders);

        adapter = new AdminOrderAdapter(this, list);
        lvOrders.setAdapter(adapter);

        cd = new ConnectionDetector(this);

        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_all_orders"
                    + "&order_status=" + orderStatus();

            getAllOrders_Async = new GetAllOrders_Async();
            getAllOrders_Async.execute(url);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes list directly, so this relies on list holding exactly the
                // rows the adapter displays.
                AdminOrderItem item = list.get(i);

                Intent i_order = new Intent(CompletedOrdersActivity.this, AdminOrderDetailsActivity.class);

                // Only these eleven fields are passed; order type, instructions and payment fields
                // stay in the item.
                i_order.putExtra("order_id", item.getOrder_id());//0
                i_order.putExtra("order_client_id", item.getOrder_client_id());//1
                i_order.putExtra("order_date", item.getOrder_date());//2
                i_order.putExtra("order_status", item.getOrder_status());//3
                i_order.putExtra("order_completion_date", item.getOrder_completion_date());//4

                i_order.putExtra("order_total", item.getOrder_total());//5
                i_order.putExtra("order_hd_charges", item.getOrder_hd_charges());//6
                i_order.putExtra("order_final_total", item.getOrder_final_total());//7

                i_order.putExtra("order_client_name", item.getOrder_client_name());//8
                i_order.putExtra("order_client_mobile", item.getOrder_client_mobile());//9
                i_order.putExtra("order_client_address", item.getOrder_client_address());//10

                startActivity(i_order);
            }
        });
    }

    // The other order status lists override this.
    String orderStatus() { return "COMPLETED"; }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_all_orders"
                    + "&order_status=" + orderStatus();

            getAllOrders_Async = new GetAllOrders_Async();
            getAllOrders_Async.execute(url);

            // Runs right after execute, before the reply arrives on the main thread, so the old
            // rows vanish while loading. onPostExecute clears again before refilling.
            adapter.clear();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled, so its reply never reaches the closed screen.
        if (getAllOrders_Async != null) getAllOrders_Async.cancel(true);
    }

    class GetAllOrders_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CompletedOrdersActivity.this);
            dialog.setMessage("Getting all orders");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with back, cancels the load and closes the
            // screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getAllOrders_Async.cancel(true);

                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String server_response) {
            super.onPostExecute(server_response);
            dialog.dismiss();

            // A null or blank reply gets the connection message and leaves the list as it is.
            if (server_response != null && server_response.trim().length() > 0) {
                try {
                    JSONObject json = new JSONObject(server_response);

                    String json_result = json.getString("result");
                    // A result other than "true" leaves the current rows and shows no message.
                    if (json_result.equals("true")) {
                        adapter.clear();

                        // Each entry must have all fifteen keys read below, or JSONException is
                        // thrown. Rows added before the bad entry stay: if the third entry lacks
                        // payment_status, the first two remain listed.
                        JSONArray json_array = json.getJSONArray("data");
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject json_data = json_array.getJSONObject(i);

                            String order_id = json_data.getString("order_id");
                            String order_client_id = json_data.getString("client_id");
                            String order_client_name = json_data.getString("client_name");
                            String order_client_mobile = json_data.getString("client_mobile");
                            String order_client_address = json_data.getString("client_address");
                            String order_date = json_data.getString("order_date");
                            String order_completion_date = json_data.getString("order_completion_date");
                            String order_total = json_data.getString("order_total");
                            String order_hd_charges = json_data.getString("order_hd_charges");
                            String order_final_total = json_data.getString("order_final_total");
                            String order_type = json_data.getString("order_type");
                            String order_instructions = json_data.getString("order_instructions");
                            String order_status = json_data.getString("order_status");
                            String payment_type = json_data.getString("payment_type");
                            String payment_status = json_data.getString("payment_status");

                            // The constructor order differs from the read order: totals, type and
                            // instructions come before the dates and status. Keep the positions
                            // matched when editing.
                            AdminOrderItem item = new AdminOrderItem(order_id, order_client_id, order_client_name, order_client_mobile, order_client_address,
                                    order_total, order_hd_charges, order_final_total, order_type, order_instructions, order_date, order_completion_date, order_status, payment_type, payment_status);
                            adapter.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CompletedOrdersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CompletedOrdersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
