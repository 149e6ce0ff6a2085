/*
 * Shows one order to an administrator and lets them change its status, reprice a line item or
 * remove one, each through a GET request to the server. onCreate fills the header views from
 * Intent extras and, when a connection is reported, starts GetOrderDetails_Async to load the line
 * items into the list that backs the adapter. Tapping the status label opens a spinner dialog
 * whose confirm button starts UpdateOrderStatus_Async. Tapping a row stores that row's ids in
 * fields and opens a price dialog whose two buttons start UpdateOrderDetails_Async or
 * DeleteOrderDetails_Async. Each task shows a progress dialog, expects a JSON reply whose "result"
 * is "true", and patches the list and totals in place instead of reloading.
 */
package com.pp.rahultransconnect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.AdminOrderDetailAdapter;
import com.pp.rahultransconnect.datamodel.AdminOrderDetailItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminOrderDetailsActivity extends AppCompatActivity {

    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();

    /**
     * Each field holds the task of that kind most recently started, so that its progress dialog's
     * cancel listener can cancel it; starting another task of the same kind replaces the
     * reference.
     */
    AsyncTask<String,Void,String> getOrderDetails_Async;
    AsyncTask<String,Void,String> updateOrderStatus_Async;
    AsyncTask<String,Void,String> updateOrderDetails_Async;
    AsyncTask<String,Void,String> deleteOrderDetails_Async;

    TextView tvOrderDate;
    TextView tvOrderCompletionDate;
    TextView tvOrderId;
    TextView tvTotalItems;
    TextView tvOrderTotal;
    TextView tvOrderHDCharges;
    TextView tvOrderFinalTotal;
    TextView tvOrderStatus;

    ListView lvOrderDetails;
    /**
     * Rows shown by lvOrderDetails; the row click handler and the update and delete tasks read it
     * by index or by order_details_id, so it has to hold the same rows the adapter displays.
     */
    ArrayList<AdminOrderDetailItem> list = new ArrayList<>();
    AdminOrderDetailAdapter adapter;

    /**
     * Header values all come from Intent extras in onCreate; order_id and order_client_id are then
     * reused in every request URL.
     */
    String order_id = "";
    String order_client_id = "";
    String order_status;
    String order_date;
    String order_completion_date;
    String order_total;
    String order_hd_charges;
    String order_final_total;

    TextView tvOrderClientName,tvOrderClientMobile,tvOrderClientAddress;
    Spinner spOrderStatus;

    String order_client_name,order_client_mobile,order_client_address;

    Dialog updateOrderStatusDialog,updateOrderItemPriceDialog;
    TextView tvUpdateOrderStatus;
    TextView tvOrderProductName,tvOrderProductPrice,tvUpdateProduct,tvDeleteProduct;
    EditText etOrderProductPrice;
    /**
     * Set by the row click handler and read by the update and delete buttons, so those buttons
     * always act on the row tapped last.
     */
    String order_details_id;
    String order_product_price = "0";
    /**
     * Quantity of the tapped row, sent back unchanged with a new price so the server can work out
     * the row total.
     */
    String order_product_qty = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_order_details);


        tvOrderDate = findViewById(R.id.tvOrderDate);
        tvOrderCompletionDate = findViewById(R.id.tvOrderCompletionDate);
        tvOrderId = findViewById(R.id.tvOrderId);
        tvTotalItems = findViewById(R.id.tvTotalItems);
        tvOrderTotal = findViewById(R.id.tvOrderTotal);
        tvOrderHDCharges = findViewById(R.id.tvOrderHDCharges);
        tvOrderFinalTotal = findViewById(R.id.tvOrderFinalTotal);
        tvOrderStatus = findViewById(R.id.tvOrderStatus);
        tvOrderClientName = findViewById(R.id.tvOrderClientName);
        tvOrderClientMobile = findViewById(R.id.tvOrderClientMobile);
        tvOrderClientAddress = findViewById(R.id.tvOrderClientAddress);

        lvOrderDetails = findViewById(R.id.lvOrderDetails);
        adapter = new AdminOrderDetailAdapter(AdminOrderDetailsActivity.this,list);
        lvOrderDetails.setAdapter(adapter);

        order_id = getIntent().getStringExtra("order_id");
        order_client_id = getIntent().getStringExtra("order_client_id");
        order_date = getIntent().getStringExtra("order_date");
        order_status = getIntent().getStringExtra("order_status");
        order_completion_date = getIntent().getStringExtra("order_completion_date");
        order_total = getIntent().getStringExtra("order_total");
        order_hd_charges = getIntent().getStringExtra("order_hd_charges");
        order_final_total = getIntent().getStringExtra("order_final_total");
        order_client_name = getIntent().getStringExtra("order_client_name");
        order_client_mobile = getIntent().getStringExtra("order_client_mobile");
        order_client_address = getIntent().getStringExtra("order_client_address");

        // Prefixing with "" makes a missing extra show as the text "null" rather than passing null
        // to setText.
        tvOrderDate.setText(""+order_date);
        tvOrderCompletionDate.setText(""+order_completion_date);
        tvOrderId.setText(""+order_id);
        // Money values get a "/-" suffix, so a total of 250 shows as "250/-".
        tvOrderTotal.setText(order_total+"/-");
        tvOrderHDCharges.setText(order_hd_charges+"/-");
        tvOrderFinalTotal.setText(order_final_total+"/-");
        tvOrderStatus.setText(""+order_status);

        tvOrderClientName.setText(""+order_client_name);
        tvOrderClientMobile.setText(""+order_client_mobile);
        tvOrderClientAddress.setText(""+order_client_address);

        // Background colour follows the status text; a value matching none of these five keeps the
        // layout's own background.
        if(order_status.equals("NEW")){
            tvOrderStatus.setBackgroundColor(Color.parseColor("#aa0000"));
        }
        else if(order_status.equals("PROCESSING")){
            tvOrderStatus.setBackgroundColor(Color.parseColor("#aa00aa"));
        }
        else if(order_status.equals("DELIVERED")){
            tvOrderStatus.setBackgroundColor(Color.parseColor("#008800"));
        }
        else if(order_status.equals("CANCELLED")){
            tvOrderStatus.setBackgroundColor(Color.parseColor("#666666"));
        }
        else if(order_status.equals("COMPLETED")){
            tvOrderStatus.setBackgroundColor(Color.parseColor("#00aa00"));
        }

        cd = new ConnectionDetector(AdminOrderDetailsActivity.this);
        // Line items load only when a connection is reported; otherwise a toast shows and the
        // activity closes, though finish() does not return early, so the dialogs below are still
        // built.
        if(cd.isConnectingToInternet()){
            // With order_id 15 and client id 3 this appends
            // action=get_order_details&order_id=15&client_id=3 to Config.get_url; these two values
            // go in without URL encoding.
            String url = Config.get_url+"action=get_order_details&order_id="+order_id+"&client_id="+order_client_id;
            getOrderDetails_Async = new GetOrderDetails_Async();
            getOrderDetails_Async.execute(url);
        }
        else{
            Toast.makeText(AdminOrderDetailsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            finish();
        }

        // Both dialogs are built once here and reused on every tap; their child views are looked
        // up once so the listeners below can reach them.
        updateOrderStatusDialog = new Dialog(AdminOrderDetailsActivity.this);
        updateOrderStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateOrderStatusDialog.setContentView(R.layout.order_status_dialog);

        spOrderStatus = updateOrderStatusDialog.findViewById(R.id.spOrderStatus);
        tvUpdateOrderStatus = updateOrderStatusDialog.findViewById(R.id.tvUpdateOrderStatus);

        updateOrderItemPriceDialog = new Dialog(AdminOrderDetailsActivity.this);
        updateOrderItemPriceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateOrderItemPriceDialog.setContentView(R.layout.order_item_price_dialog);

        tvOrderProductName = updateOrderItemPriceDialog.findViewById(R.id.tvProductName);
        tvOrderProductPrice = updateOrderItemPriceDialog.findViewById(R.id.tvProductPrice);
        etOrderProductPrice = updateOrderItemPriceDialog.findViewById(R.id.etProductPrice);
        tvUpdateProduct = updateOrderItemPriceDialog.findViewById(R.id.tvUpdateProduct);
        tvDeleteProduct = updateOrderItemPriceDialog.findViewById(R.id.tvDeleteProduct);


        tvOrderStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOrderStatusDialog.show();

                    // The confirm listener is set again on every opening of the dialog;
                    // setOnClickListener replaces the earlier one, so one tap still sends one
                    // request.
                    tvUpdateOrderStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position 0 of the spinner is treated as a prompt rather than a
                            // status, so it is rejected with a toast.
                            if (spOrderStatus.getSelectedItemPosition()==0){
                                Toast.makeText(AdminOrderDetailsActivity.this, "Please select order status", Toast.LENGTH_SHORT).show();
                            }else{
                                String selected_order_status = (String)spOrderStatus.getSelectedItem();
                                if(cd.isConnectingToInternet()){
                                    try {
                                        // The chosen status is URL-encoded as UTF-8 so spaces or
                                        // symbols in a spinner entry become escapes; Java always
                                        // supports UTF-8, so the catch is not reached in practice.
                                        String url = Config.get_url+"action=update_order_status&order_id="+order_id+"&order_status="+ URLEncoder.encode(selected_order_status,"utf-8");
                                        updateOrderStatus_Async = new UpdateOrderStatus_Async();
                                        updateOrderStatus_Async.execute(url);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                }else {
                                    Toast.makeText(AdminOrderDetailsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            }
        });

        lvOrderDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes straight into list, which relies on the adapter
                // showing list in the same order.
                AdminOrderDetailItem adminOrderDetailItem = list.get(position);
                order_details_id = adminOrderDetailItem.getOrder_details_id();
                order_product_qty = adminOrderDetailItem.getMenu_qty();
                // The dialog is shown first and then filled; the field updates land before it is
                // drawn because all of this runs on the UI thread.
                updateOrderItemPriceDialog.show();

                tvOrderProductName.setText(adminOrderDetailItem.getMenu_name()+" ("+adminOrderDetailItem.getCategory_name()+")");
                tvOrderProductPrice.setText(adminOrderDetailItem.getMenu_price()+" /-");
                // The price input is cleared on every opening so a value typed for an earlier row
                // is not sent for this one.
                etOrderProductPrice.setText("");
            }
        });

        tvUpdateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String product_price = etOrderProductPrice.getText().toString();
                // Only blank input is refused; the text is sent as typed without a numeric check,
                // and the new price and totals come from the server's reply.
                if(product_price.trim().length()>0){
                    if(cd.isConnectingToInternet()){

                        try {
                            // For a price of 120 on a row with quantity 2, the query ends with
                            // &product_price=120&product_qty=2.
                            String url = Config.get_url+"action=update_order_details&order_id="+order_id+"&order_details_id="+order_details_id+"&product_price="+ URLEncoder.encode(product_price,"utf-8")+"&product_qty="+URLEncoder.encode(order_product_qty,"utf-8");
                            updateOrderDetails_Async = new UpdateOrderDetails_Async();
                            updateOrderDetails_Async.execute(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }else {
                        Toast.makeText(AdminOrderDetailsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    etOrderProductPrice.setError("Enter product price");
                }
            }
        });

        // Removal starts at once with no confirmation step and uses order_details_id from the last
        // row tapped.
        tvDeleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(cd.isConnectingToInternet()){

                    String url = Config.get_url+"action=delete_order_details&order_id="+order_id+"&order_details_id="+order_details_id;
                    deleteOrderDetails_Async = new DeleteOrderDetails_Async();
                    deleteOrderDetails_Async.execute(url);

                }else {
                    Toast.makeText(AdminOrderDetailsActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }

            }
        });

        tvOrderClientMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+order_client_mobile));
                startActivity(intent);
            }
        });


    }

    /**
     * Opens a messaging app on an sms: URI with the text in the "sms_body" extra; the user sends
     * it from there. It is called only from the status update task.
     */
    public void sendSMS(String phoneNo, String msg){
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneNo));
        smsIntent.putExtra("sms_body",msg);
        startActivity(smsIntent);
    }

    /**
     * Loads the order's line items once, on opening, and adds them to the list through the
     * adapter.
     */
    class GetOrderDetails_Async extends AsyncTask<String,Void,String>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminOrderDetailsActivity.this);
            dialog.setMessage("Getting order details");
            dialog.setCanceledOnTouchOutside(false);
            // Outside touches are turned off, so this runs on a back press; it cancels the request
            // and closes the screen rather than leaving an order with no items shown.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getOrderDetails_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread and returns the raw response body; a null or blank body is
            // handled below as no response.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if(s!=null && s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException if "result" is missing, which lands in the
                    // catch and leaves the list empty with no message.
                    String result = jsonObject.getString("result");
                    // The flag is compared as the string "true"; any other value also leaves the
                    // list empty without a toast.
                    if(result.equals("true")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each element needs all seven keys; a missing key throws inside the loop,
                        // which stops it while keeping the rows already added.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String order_details_id = jsonObject1.getString("order_details_id");
                            String menu_id = jsonObject1.getString("menu_id");
                            String category_name = jsonObject1.getString("category_name");
                            String menu_name = jsonObject1.getString("menu_name");
                            String menu_price = jsonObject1.getString("menu_price");
                            String menu_qty = jsonObject1.getString("menu_qty");
                            String menu_total = jsonObject1.getString("menu_total");

                            // The order id for each row comes from the activity field, not from
                            // the reply.
                            AdminOrderDetailItem adminOrderDetailItem = new AdminOrderDetailItem(order_details_id,order_id,menu_id,category_name,menu_name,menu_price,menu_qty,menu_total);
                            // Rows are added through the adapter so the ListView refreshes; the
                            // click and update handlers read list, so they rely on adapter.add
                            // storing into that same list.
                            adapter.add(adminOrderDetailItem);
                        }
                        // Shows the number of rows, not the sum of quantities: two rows with
                        // quantities 3 and 1 show 2.
                        tvTotalItems.setText(""+adapter.getCount());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(AdminOrderDetailsActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Sends the chosen status, then recolours the label and, for COMPLETED or DELIVERED, offers to
     * text the client.
     */
    class UpdateOrderStatus_Async extends AsyncTask<String,Void,String>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminOrderDetailsActivity.this);
            dialog.setMessage("Updating order status");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling here also closes the whole screen, not just the status dialog.
                    updateOrderStatus_Async.cancel(true);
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
            if(s!=null && s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if(result.equals("true")){
                        String order_id = jsonObject.getString("order_id");
                        String order_status = jsonObject.getString("order_status");
                        // The label shows the status echoed back by the server, not the spinner
                        // selection.
                        tvOrderStatus.setText(""+order_status);

                        if(order_status.equals("NEW")){
                            tvOrderStatus.setBackgroundColor(Color.parseColor("#aa0000"));
                        }
                        else if(order_status.equals("PROCESSING")){
                            tvOrderStatus.setBackgroundColor(Color.parseColor("#aa00aa"));
                        }
                        else if(order_status.equals("COMPLETED")){
                            tvOrderStatus.setBackgroundColor(Color.parseColor("#00aa00"));

                            // Asks before opening the messaging app with a prepared text for the
                            // client's mobile number taken from the Intent; "No" closes the prompt
                            // and does nothing else.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AdminOrderDetailsActivity.this);
                            builder.setMessage("Do you want to send sms alerts?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    sendSMS(""+order_client_mobile,"Dear customer, your order is ready please receive your order. By SAMPLE STORE..");

                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        }
                        else if(order_status.equals("DELIVERED")){
                            tvOrderStatus.setBackgroundColor(Color.parseColor("#008800"));

                            AlertDialog.Builder builder = new AlertDialog.Builder(AdminOrderDetailsActivity.this);
                            builder.setMessage("Do you want to send sms alerts?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    sendSMS(""+order_client_mobile,"Dear customer, your order has been delivered. By SAMPLE STORE.");

                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        }
                        else if(order_status.equals("CANCELLED")){
                            tvOrderStatus.setBackgroundColor(Color.parseColor("#666666"));
                        }

                        // The status dialog closes only on success, so after a failure it stays
                        // open for another try.
                        Toast.makeText(AdminOrderDetailsActivity.this,"Order successfully updated",Toast.LENGTH_SHORT).show();
                        updateOrderStatusDialog.dismiss();
                    }else{
                        Toast.makeText(AdminOrderDetailsActivity.this,"Failed to update order",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(AdminOrderDetailsActivity.this,"No response from server, Please check your internet",Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Sends a new price for one row and applies the row values and order totals that the server
     * sends back.
     */
    class UpdateOrderDetails_Async extends AsyncTask<String,Void,String>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminOrderDetailsActivity.this);
            dialog.setMessage("Updating order details");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // As with the other tasks, cancelling finishes the activity as well.
                    updateOrderDetails_Async.cancel(true);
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
            if(s!=null && s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if(result.equals("true")){
                        String order_id = jsonObject.getString("order_id");
                        String order_details_id = jsonObject.getString("order_details_id");
                        String menu_price = jsonObject.getString("menu_price");
                        String menu_total = jsonObject.getString("menu_total");


                        // Linear search by the order_details_id in the reply; only the first match
                        // is changed and its quantity is left as it was.
                        for(int i=0;i<list.size();i++){
                            AdminOrderDetailItem adminOrderDetailItem = list.get(i);
                            if(adminOrderDetailItem.getOrder_details_id().equals(""+order_details_id)){
                                adminOrderDetailItem.setMenu_price(""+menu_price);
                                adminOrderDetailItem.setMenu_total(""+menu_total);
                                break;
                            }
                        }
                        // The item is changed in place, so the adapter has to be told to redraw
                        // its rows.
                        adapter.notifyDataSetChanged();

                        // Order total and final total come from the server; the home delivery
                        // charge label is not touched here.
                        String order_total = jsonObject.getString("order_total");
                        String order_final_total = jsonObject.getString("order_final_total");
                        tvOrderTotal.setText(order_total+"/-");
                        tvOrderFinalTotal.setText(order_final_total+"/-");
                        Toast.makeText(AdminOrderDetailsActivity.this,"Order successfully updated",Toast.LENGTH_SHORT).show();
                        // The price dialog closes only on success; on failure it stays open with
                        // the typed price.
                        updateOrderItemPriceDialog.dismiss();
                    }else{
                        Toast.makeText(AdminOrderDetailsActivity.this,"Failed to update order",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(AdminOrderDetailsActivity.this,"No response from server, Please check your internet",Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Removes one row on the server, then removes the matching row locally and shows the new
     * totals.
     */
    class DeleteOrderDetails_Async extends AsyncTask<String,Void,String>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminOrderDetailsActivity.this);
            dialog.setMessage("Deleting order details");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    deleteOrderDetails_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Same request path as the other tasks: the raw body, or null, is returned for the UI
            // thread to parse.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if(s!=null && s.trim().length()>0){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if(result.equals("true")){
                        String order_id = jsonObject.getString("order_id");
                        String order_details_id = jsonObject.getString("order_details_id");

                        // Searches by the id echoed in the reply rather than the order_details_id
                        // field, so the row removed is the one the server reports.
                        for(int i=0;i<list.size();i++){
                            AdminOrderDetailItem adminOrderDetailItem = list.get(i);
                            if(adminOrderDetailItem.getOrder_details_id().equals(""+order_details_id)){

                                // Removing while looping by index is fine because the loop breaks
                                // straight after, before any shifted index is read.
                                adapter.remove(adminOrderDetailItem);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Item count is refreshed from the adapter after the removal, so deleting
                        // one of three rows shows 2.
                        tvTotalItems.setText(""+adapter.getCount());


                        // Totals shrink by whatever the server computed for the removed row; the
                        // app does no arithmetic of its own here.
                        String order_total = jsonObject.getString("order_total");
                        String order_final_total = jsonObject.getString("order_final_total");
                        tvOrderTotal.setText(order_total+"/-");
                        tvOrderFinalTotal.setText(order_final_total+"/-");
                        Toast.makeText(AdminOrderDetailsActivity.this,"Order successfully updated",Toast.LENGTH_SHORT).show();
                        // Closes the same price dialog the row was opened in, since delete and
                        // update share it.
                        updateOrderItemPriceDialog.dismiss();
                    }else{
                        Toast.makeText(AdminOrderDetailsActivity.this,"Failed to update order",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(AdminOrderDetailsActivity.this,"No response from server, Please check your internet",Toast.LENGTH_SHORT).show();

            }

        }
    }
}
