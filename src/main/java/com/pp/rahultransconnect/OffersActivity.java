/*
 * Loads the shop's offers once, in onCreate, and lists them. With no connected network it shows a
 * toast and closes without sending anything. Otherwise GetAllOffers_Async sends a GET for
 * action=get_all_offers behind a progress dialog. Back on the main thread, it parses the JSON
 * reply and adds each offer whose status is ACTIVE to the adapter. Cancelling the dialog cancels
 * the task and closes the screen.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.OfferAdapter;
import com.pp.rahultransconnect.datamodel.OfferItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's active offers, each shown as an image with its start and end dates.
 */
public class OffersActivity extends AppCompatActivity {

    JSONParser jsonParser = new JSONParser();
    ArrayList<OfferItem> list = new ArrayList<>();
    ListView lvOffers;
    OfferAdapter adapter;

    ConnectionDetector cd;
    /**
     * Kept in a field so the dialog's cancel listener can reach the running task.
     */
    AsyncTask<String, Void, String> getAllOffers_Async;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        lvOffers = findViewById(R.id.lvOffers);

        adapter = new OfferAdapter(OffersActivity.this, list);
        lvOffers.setAdapter(adapter);

        cd = new ConnectionDetector(this);

        if (cd.isConnectingToInternet()) {
            String url = Config.get_url + "action=get_all_offers";
            getAllOffers_Async = new GetAllOffers_Async();
            getAllOffers_Async.execute(url);
        } else {
            Toast.makeText(OffersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    class GetAllOffers_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(OffersActivity.this);
            dialog.setMessage("Getting offers");
            // Taps outside don't dismiss the dialog, but the back key still cancels it and runs
            // the listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled AsyncTask never calls onPostExecute, so no rows or toasts appear
                    // after the screen closes.
                    getAllOffers_Async.cancel(true);
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; onPostExecute gets the returned string as it is.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so that every branch below, a JSON error included, removes
            // it.
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    // A missing "result" or "data" key throws JSONException, which is only logged.
                    if (object.getString("result").equals("true")) {
                        JSONArray array = object.getJSONArray("data");
                        // Example: data with statuses ACTIVE, INACTIVE, ACTIVE adds two rows, in
                        // the server's order.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Customers see only the offers that are running.
                            if (obj.getString("offer_status").equals("ACTIVE")) {
                                String offer_image = obj.getString("offer_image");
                                String offer_starts_on = obj.getString("offer_starts_on");
                                String offer_ends_on = obj.getString("offer_ends_on");
                                adapter.add(new OfferItem(offer_image, offer_starts_on, offer_ends_on));
                            }
                        }
                    } else {
                        Toast.makeText(OffersActivity.this, "No results to show", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply shows no toast, and rows added before the bad entry stay
                    // in the list.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(OffersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
