/*
 * Loads every customer with a single GET (action=get_all_clients) and adds each returned row to
 * CustomerAdapter. Having no connection, or cancelling the loading dialog, closes the screen.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.CustomerAdapter;
import com.pp.rahultransconnect.datamodel.CustomerItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shop's customers.
 */
public class CustomersActivity extends AppCompatActivity {

    ListView lvCustomers;
    CustomerAdapter adapter;
    ArrayList<CustomerItem> list = new ArrayList<>();

    ConnectionDetector cd;
    JSONParser jsonParser = new JSONParser();
    AsyncTask<String, Void, String> getAllCustomers_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);

        lvCustomers = findViewById(R.id.lvCustomers);
        adapter = new CustomerAdapter(this, list);
        lvCustomers.setAdapter(adapter);

        cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            getAllCustomers_Async = new GetAllCustomers_Async();
            // The request is made only if a connection is present, otherwise the screen closes at
            // once.
            getAllCustomers_Async.execute(Config.get_url + "action=get_all_clients");
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    class GetAllCustomers_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CustomersActivity.this);
            dialog.setMessage("Getting all customers");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getAllCustomers_Async.cancel(true);
                    // Closing on cancel avoids leaving an empty list on screen.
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
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Any result other than "true" leaves the list empty without a message.
                    if (json.getString("result").equals("true")) {
                        JSONArray jarr = json.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);
                            // Each row needs all four client keys; a missing key stops the loop,
                            // and rows already added stay.
                            adapter.add(new CustomerItem(obj.getString("client_name"), obj.getString("client_mobile"),
                                    obj.getString("client_email"), obj.getString("client_address")));
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CustomersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
