/*
 * Shows every order whose status is CANCELLED in a list, and a tap opens AdminOrderDetailsActivity
 * with that order's fields as extras. onCreate and onRestart both start GetAllOrders_Async with
 * the same GET URL. Its onPostExecute clears the adapter and adds one AdminOrderItem per entry in
 * the reply's "data" array. onDestroy cancels a load that is still running, and with no connection
 * the screen closes.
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

public class CancelledOrdersActivity extends AppCompatActivity {
    ListView lvOrders;

    JSONParser jsonParser = new JSONParser();
    AdminOrderAdapter adapter;
    /**
     * Kept as a field so the progress dialog's cancel handler and onDestroy can cancel the running
     * load.
     */
    AsyncTask<String, Void, String> getAllOrders_Async;

    ArrayList<AdminOrderItem> list = new ArrayList<>();
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new-orders layout is reused, and only lvOrders is looked up from it.
        setContentView(R.layout.activity_new_orders);


        lvOrders = findViewById(R.id.lvOrders);
        adapter = new AdminOrderAdapter(this,list);
        lvOrders.setAdapter(adapter);

        cd = new ConnectionDetector(this);
        if(cd.isConnectingToInternet()){
            String getAllCancelledOrdersURL = Config.get_url+"action=get_all_orders&order_status=CANCELLED";
            getAllOrders_Async = new GetAllOrders_Async();
            getAllOrders_Async.execute(getAllCancelledOrdersURL);
        }else{
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position indexes list directly. The extras carry ids, dates, status,
                // totals and client details, but not order type, instructions or payment fields.
                AdminOrderItem item = list.get(i);
                Intent order_details_intent = new Intent(CancelledOrdersActivity.this, AdminOrderDetailsActivity.class);
                order_details_intent.putExtra("order_id",item.getOrder_id());
                order_details_intent.putExtra("order_client_id", item.getOrder_client_id());
                order_details_intent.putExtra("order_date", item.getOrder_date());
                order_details_intent.putExtra("order_status", item.getOrder_status());
                order_details_intent.putExtra("order_completion_date", item.getOrder_completion_date());

                order_details_intent.putExtra("order_total", item.getOrder_total());
                order_details_intent.putExtra("order_hd_charges", item.getOrder_hd_charges());
                order_details_intent.putExtra("order_final_total", item.getOrder_final_total());

                order_details_intent.putExtra("order_client_name", item.getOrder_client_name());
                order_details_intent.putExtra("order_client_mobile", item.getOrder_client_mobile());
                order_details_intent.putExtra("order_client_address", item.getOrder_client_address());

                startActivity(order_details_intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list reloads each time the screen returns from being stopped, so it reflects the
        // server's current cancelled orders.
        if(cd.isConnectingToInternet()){
            String getAllCancelledOrdersURL = Config.get_url+"action=get_all_orders&order_status=CANCELLED";
            getAllOrders_Async = new GetAllOrders_Async();
            getAllOrders_Async.execute(getAllCancelledOrdersURL);
            // This clear runs after execute() but before the reply can arrive, because
            // onPostExecute runs on this same main thread only after onRestart returns.
            adapter.clear();
        }else{
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled, so its reply never reaches the closed screen.
        if(getAllOrders_Async != null) getAllOrders_Async.cancel(true);
    }

    class GetAllOrders_Async extends AsyncTask<String,Void,String>{
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CancelledOrdersActivity.this);
            dialog.setMessage("Getting all orders");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the progress dialog stops the load and closes the screen.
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A null or blank reply means no server answer; a parse error is reported separately
            // in the catch below.
            if(s != null && s.trim().length() > 0){
                try{
                    JSONObject job = new JSONObject(s);
                    String result = job.getString("result");
                    // If the result is not "true", the list stays as it was, which is empty after
                    // onRestart, and no message is shown.
                    if(result.equals("true")){
                        // Clearing here as well makes the list hold only this reply's orders, even
                        // on the first load from onCreate.
                        adapter.clear();
                        JSONArray jarr = job.getJSONArray("data");
                        for(int i = 0; i < jarr.length(); i++){
                            JSONObject jsonObject = jarr.getJSONObject(i);
                            String order_id = jsonObject.getString("order_id");
                            String order_client_id = jsonObject.getString("client_id");
                            String order_client_name = jsonObject.getString("client_name");
                            String order_client_mobile = jsonObject.getString("client_mobile");
                            String order_client_address = jsonObject.getString("client_address");
                            String order_date = jsonObject.getString("order_date");
                            String order_completion_date = jsonObject.getString("order_completion_date");
                            String order_total = jsonObject.getString("order_total");
                            String order_hd_charges = jsonObject.getString("order_hd_charges");
                            String order_final_total = jsonObject.getString("order_final_total");
                            String order_type = jsonObject.getString("order_type");
                            String order_instructions = jsonObject.getString("order_instructions");
                            String order_status = jsonObject.getString("order_status");
                            String payment_type = jsonObject.getString("payment_type");
                            String payment_status = jsonObject.getString("payment_status");
                            // The constructor arguments are positional, so this order must match
                            // AdminOrderItem's constructor. Note that the totals come before the
                            // dates here, unlike the order in which the fields are read above.
                            adapter.add(new AdminOrderItem(order_id,order_client_id,order_client_name,
                                    order_client_mobile,order_client_address,order_total,order_hd_charges,
                                    order_final_total,order_type,order_instructions,order_date,
                                    order_completion_date,order_status,payment_type,payment_status));

                        }
                    }

                }catch (JSONException e){
                    // One missing key aborts the whole parse; orders already added stay in the
                    // list, and a toast is shown.
                    e.printStackTrace();
                    Toast.makeText(CancelledOrdersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(CancelledOrdersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
