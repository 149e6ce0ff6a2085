/*
 * Prices the local cart and places it as an order. onCreate totals the cart rows, packs them into
 * a JSON array, shows the saved address, and asks the server for the delivery charge for the saved
 * pincode; without a connection the screen closes. The delivery-type radio buttons move the
 * fetched charge into or out of the final total. The checkout button sends the items, amounts,
 * type and instructions in one GET request. On success the cart is emptied and the payment screen
 * opens in a new task with the order id and final total.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvTotalItems, tvTotal, tvDeliveryCharges, tvTotalPrice;
    TextView tvAddress;
    EditText etInstructions;
    RadioButton rbHomeDelivery, rbPickup;
    Button btnCheckout;

    DBHelper db;
    ConnectionDetector cd;

    JSONParser jsonParser = new JSONParser();

    /**
     * Kept as fields so each progress dialog's cancel listener can cancel the running task; a new
     * task object is made for every request, since an AsyncTask can execute only once.
     */
    AsyncTask<String, Void, String> getDeliveryCharges_Async;
    AsyncTask<String, Void, String> checkoutAsync;

    /**
     * total_price is the goods sum rounded to cents, delivery_charges the charge now applied, and
     * final_total_price their sum; each place that changes either part also recomputes the sum and
     * its label.
     */
    double total_price = 0, delivery_charges = 0, final_total_price = 0;
    /**
     * Last charge the server gave for the pincode; it stays 0 until a fetch succeeds, so choosing
     * home delivery before then adds nothing.
     */
    double server_delivery_charges = 0;

    /**
     * JSON array text of the cart lines, built once in onCreate and sent unchanged at checkout.
     */
    String order_menus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        tvTotalItems = findViewById(R.id.tvTotalItems);
        tvTotal = findViewById(R.id.tvTotal);
        tvDeliveryCharges = findViewById(R.id.tvDeliverCharges);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);

        tvAddress = findViewById(R.id.tvAddress);

        etInstructions = findViewById(R.id.etInstructions);

        rbHomeDelivery = findViewById(R.id.rbHomeDelivery);
        rbPickup = findViewById(R.id.rbPickup);

        btnCheckout = findViewById(R.id.btnCheckout);

        tvAddress.setOnClickListener(this);
        rbHomeDelivery.setOnClickListener(this);
        rbPickup.setOnClickListener(this);
        btnCheckout.setOnClickListener(this);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);

        Cursor cursor_cartDetails = db.getCartDetails();

        JSONArray order_menus_array = new JSONArray();

        // An empty cart skips the loop, leaving the total at 0 and the array as "[]".
        if (cursor_cartDetails.moveToFirst()) {
            do {
                String menu_id = cursor_cartDetails.getString(cursor_cartDetails.getColumnIndex("product_id"));
                String menu_qty = cursor_cartDetails.getString(cursor_cartDetails.getColumnIndex("product_qty"));
                String menu_price = cursor_cartDetails.getString(cursor_cartDetails.getColumnIndex("product_price"));

                // Quantity must be integer text and price decimal text, because a parse failure is
                // not caught here. Example: qty "3" at price "33.333" gives a line total of about
                // 99.999.
                int item_qty = Integer.parseInt(menu_qty);
                double item_price = Double.parseDouble(menu_price);
                double item_total_price = item_qty * item_price;

                total_price = total_price + item_total_price;

                try {
                    JSONObject jo = new JSONObject();
                    // All four values are stored as strings, and menu_total is the unrounded line
                    // total, so it can carry long decimals.
                    jo.put("menu_id", "" + menu_id);
                    jo.put("menu_qty", "" + menu_qty);
                    jo.put("menu_price", "" + menu_price);
                    jo.put("menu_total", "" + item_total_price);

                    order_menus_array.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor_cartDetails.moveToNext());
        }

        order_menus = order_menus_array.toString();

        Cursor cursor_profile = db.getProfile();
        if (cursor_profile.moveToFirst()) {
            String client_address = cursor_profile.getString(cursor_profile.getColumnIndex("client_address"));
            String client_area_name = cursor_profile.getString(cursor_profile.getColumnIndex("client_area_name"));
            String client_pincode = cursor_profile.getString(cursor_profile.getColumnIndex("client_pincode"));

            // Joins address, area and pincode with commas; onActivityResult later shows the
            // address alone.
            tvAddress.setText("" + client_address + ", " + client_area_name + ", " + client_pincode);
        }
        cursor_profile.close();

        // The row count is read before the cursor closes. It counts cart rows, not summed
        // quantities.
        tvTotalItems.setText("" + cursor_cartDetails.getCount());
        cursor_cartDetails.close();
        // Rounds to two decimals: 99.999 × 100 = 9999.9, which rounds to 10000 and divides back to
        // 100.0.
        total_price = Math.round(total_price * 100) / 100d;
        tvTotal.setText(total_price + "/-");

        // delivery_charges is still 0 here, so the shown final total equals the goods total until
        // a delivery type is picked.
        final_total_price = total_price + delivery_charges;
        final_total_price = Math.round(final_total_price * 100) / 100d;
        tvTotalPrice.setText(final_total_price + "/-");

        // Offline, the screen closes at once rather than showing prices without a delivery charge.
        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_delivery_charges"
                    + "&pincode=" + db.getPincode();

            getDeliveryCharges_Async = new GetDeliveryCharges_Async();
            getDeliveryCharges_Async.execute(url);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvAddress) {
            Intent i = new Intent(CheckoutActivity.this, EditProfileActivity.class);
            // Request code 100 is not checked on return; onActivityResult reloads the address and
            // charge for any result.
            startActivityForResult(i, 100);
        } else if (view == rbHomeDelivery) {
            // Applies the last fetched charge and rounds the sum to cents, the same steps
            // onPostExecute takes when a fetch lands while this button is checked.
            delivery_charges = server_delivery_charges;
            tvDeliveryCharges.setText(server_delivery_charges + "/-");

            final_total_price = total_price + delivery_charges;
            final_total_price = Math.round(final_total_price * 100) / 100d;
            tvTotalPrice.setText(final_total_price + "/-");
        } else if (view == rbPickup) {
            // No rounding step is needed here: total_price is already rounded and 0 is added.
            delivery_charges = 0;
            tvDeliveryCharges.setText("0/-");

            final_total_price = total_price + delivery_charges;
            tvTotalPrice.setText(final_total_price + "/-");
        } else if (view == btnCheckout) {
            String order_instructions = "" + etInstructions.getText().toString();

            // Checkout is refused until one delivery type is checked.
            if (rbHomeDelivery.isChecked() || rbPickup.isChecked()) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // Each parameter is URL-encoded as UTF-8 so the JSON brackets, quotes and
                        // commas, and spaces in the instructions, survive in the query string.
                        // Amounts go as Java double text such as 100.0, and the type as "Home
                        // Delivery" or "Pick Up".
                        String url = Config.get_url + "action=checkout"
                                + "&client_id=" + URLEncoder.encode("" + db.getId(), "utf-8")
                                + "&order_menus=" + URLEncoder.encode("" + order_menus, "utf-8")
                                + "&order_total=" + URLEncoder.encode("" + total_price, "utf-8")
                                + "&order_hd_charges=" + URLEncoder.encode("" + delivery_charges, "utf-8")
                                + "&order_final_total=" + URLEncoder.encode("" + final_total_price, "utf-8")
                                + "&order_type=" + URLEncoder.encode("" + (rbHomeDelivery.isChecked() ? "Home Delivery" : "Pick Up"), "utf-8")
                                + "&order_instructions=" + URLEncoder.encode("" + order_instructions, "utf-8");

                        checkoutAsync = new CheckoutAsync();
                        checkoutAsync.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please select delivery type", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request and result code, including a cancelled edit, so the profile is
        // reread every time.
        Cursor cursor_profile = db.getProfile();
        if (cursor_profile.moveToFirst()) {
            String client_address = cursor_profile.getString(cursor_profile.getColumnIndex("client_address"));

            tvAddress.setText("" + client_address);
        }
        cursor_profile.close();

        // The pincode may have changed, and with it the delivery charges.
        if (cd.isConnectingToInternet()) {
            getDeliveryCharges_Async = new GetDeliveryCharges_Async();
            getDeliveryCharges_Async.execute(Config.get_url + "action=get_delivery_charges" + "&pincode=" + db.getPincode());
        }
    }

    /**
     * Fetches the delivery charge for the saved pincode and enables or disables home delivery from
     * the reply. The reply must be JSON with a "result" string and, when that is "true", a numeric
     * "delivery_charges" string.
     */
    class GetDeliveryCharges_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CheckoutActivity.this);
            dialog.setMessage("Getting information");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with back, cancels the request and closes the
            // whole checkout screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getDeliveryCharges_Async.cancel(true);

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

            if (server_response != null && server_response.trim().length() > 0) {
                try {
                    JSONObject json = new JSONObject(server_response);

                    String json_result = json.getString("result");
                    if (json_result.equals("true")) {
                        server_delivery_charges = Double.parseDouble(json.getString("delivery_charges"));
                        rbHomeDelivery.setEnabled(true);

                        // If home delivery is already checked, for example after a pincode change,
                        // the new charge is applied at once. Otherwise it waits for a tap on that
                        // button.
                        if (rbHomeDelivery.isChecked()) {
                            delivery_charges = server_delivery_charges;
                            tvDeliveryCharges.setText(server_delivery_charges + "/-");

                            final_total_price = total_price + delivery_charges;
                            final_total_price = Math.round(final_total_price * 100) / 100d;
                            tvTotalPrice.setText(final_total_price + "/-");
                        }
                    } else {
                        // Without a charge for the pincode, home delivery can't be priced.
                        rbHomeDelivery.setEnabled(false);
                        Toast.makeText(CheckoutActivity.this, "Home delivery is not available for your pincode", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CheckoutActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the order and, on success, hands over to payment. The reply must carry "result" and,
     * when that is "true", "order_id".
     */
    class CheckoutAsync extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CheckoutActivity.this);
            dialog.setMessage("Placing your order");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling closes checkout without waiting for the reply, leaving the cart as it is.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    checkoutAsync.cancel(true);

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

            if (server_response != null && server_response.trim().length() > 0) {
                try {
                    JSONObject json = new JSONObject(server_response);

                    String json_result = json.getString("result");
                    if (json_result.equals("true")) {
                        String order_id = json.getString("order_id");

                        Toast.makeText(CheckoutActivity.this, "Your order is successfully created", Toast.LENGTH_SHORT).show();
                        // The cart is emptied only after the server confirms the order, so a
                        // failure leaves it in place for another try.
                        db.emptyCart();

                        Intent i = new Intent(CheckoutActivity.this, PaymentActivity.class);
                        i.putExtra("order_id", order_id);
                        // The amount is passed as text such as "150.5", not as a double extra.
                        i.putExtra("total_amount", "" + final_total_price);
                        // CLEAR_TASK together with NEW_TASK starts payment in a fresh task and
                        // removes the cart and checkout screens from the back stack, so back can't
                        // return to an emptied cart.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(CheckoutActivity.this, "Failed to place order", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply without "result" or "order_id" only logs the trace; no message is
                    // shown and the cart stays.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CheckoutActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
