/*
 * Lists offers for an admin, each shown as an image with an ACTIVE or INACTIVE status, and lets
 * the admin toggle a status, delete an offer or add a new one. onCreate sets the adapter over
 * list, builds one reusable details dialog with an ImageLoader for its photo, and starts
 * GetAllSliders_Async to fill the list. Tapping a row rebinds the dialog's two buttons to that
 * item. Each button starts a task whose onPostExecute finds the item in list by the offer_id in
 * the server reply, then updates or removes it. New offers come from AddOfferActivity, launched
 * with request code 100, and are appended from the returned extras in onActivityResult.
 */
package com.pp.rahultransconnect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.SliderAdapter;
import com.pp.rahultransconnect.datamodel.SliderItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.ImageLoader;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminOffersActivity extends AppCompatActivity implements View.OnClickListener {

    JSONParser jsonParser = new JSONParser();
    /**
     * Rows shown by lvSlider. Clicks read it by position, and the status and delete tasks scan it
     * by the id the server returns.
     */
    ArrayList<SliderItem> list = new ArrayList<SliderItem>();
    ListView lvSlider;
    SliderAdapter adapter;

    TextView tvAddSlider;
    ConnectionDetector cd;

    /**
     * Each field keeps the latest task of its kind; every click creates a fresh instance because
     * an AsyncTask can be executed only once.
     */
    AsyncTask<String,Void,String> getAllSliders_Async, updateSliderStatus_Async,deleteSlider_Async;


    Dialog sliderDetailsDialog;

    ImageView ivSliderPhoto;
    TextView tvUpdateSlider, tvDeleteSlider;

    /**
     * Created once and reused to show each tapped offer's image inside the dialog.
     */
    ImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliders);


        lvSlider = findViewById(R.id.lvSlider);
        tvAddSlider = findViewById(R.id.tvAddSlider);

        adapter = new SliderAdapter(AdminOffersActivity.this, list);
        lvSlider.setAdapter(adapter);

        cd = new ConnectionDetector(this);

        loader = new ImageLoader(this);

        // The dialog is built before the load starts and reused for every tap; a successful status
        // or delete reply dismisses it.
        sliderDetailsDialog = new Dialog(AdminOffersActivity.this);
        sliderDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sliderDetailsDialog.setContentView(R.layout.slider_details_dialog);

        ivSliderPhoto = sliderDetailsDialog.findViewById(R.id.ivSliderPhoto);
        tvUpdateSlider = sliderDetailsDialog.findViewById(R.id.tvUpdateSliderStatus);
        tvDeleteSlider = sliderDetailsDialog.findViewById(R.id.tvDeleteSlider);


        // With no connection a toast is shown and the activity finishes. The listeners below are
        // still attached, but the screen is already closing.
        if (cd.isConnectingToInternet()) {
            // The request sends only the action, so every offer the server returns is listed.
            String url = Config.get_url+"action=get_all_offers";
            getAllSliders_Async = new GetAllSliders_Async();
            getAllSliders_Async.execute(url);
        } else {
            Toast.makeText(AdminOffersActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        tvAddSlider.setOnClickListener(this);


        lvSlider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The status button offers the inverse of the current status: ACTIVE shows
                // DE-ACTIVATE, and anything else shows ACTIVATE. The label is set before show() so
                // the dialog opens with the right text.
                final SliderItem sliderItem = list.get(position);
                if (sliderItem.getSlider_status().equals("ACTIVE"))
                    tvUpdateSlider.setText("DE-ACTIVATE");
                else
                    tvUpdateSlider.setText("ACTIVATE");


                sliderDetailsDialog.show();
                // The stored image name is relative to Config.media_url, which is prefixed here to
                // form the full image address.
                loader.DisplayImage(Config.media_url+sliderItem.getSlider_image(), ivSliderPhoto);


                // Both listeners are replaced on each tap, so the buttons act on the sliderItem
                // captured from the latest tapped row.
                tvUpdateSlider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requests the opposite status. The item changes only when
                        // UpdateSliderStatus_Async applies the server's reply.
                        if (sliderItem.getSlider_status().equals("ACTIVE")){
                            try {
                                String url = Config.get_url+"action=update_offer_status&offer_id="+ URLEncoder.encode(sliderItem.getSlider_id(),"utf-8")+"&offer_status="+ URLEncoder.encode("INACTIVE","utf-8");
                                updateSliderStatus_Async = new UpdateSliderStatus_Async();
                                updateSliderStatus_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                String url = Config.get_url+"action=update_offer_status&offer_id="+ URLEncoder.encode(sliderItem.getSlider_id(),"utf-8")+"&offer_status="+ URLEncoder.encode("ACTIVE","utf-8");
                                updateSliderStatus_Async = new UpdateSliderStatus_Async();
                                updateSliderStatus_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                tvDeleteSlider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Deletion is requested at once, but the row is removed only after the
                            // server confirms it with a matching offer_id.
                            String url = Config.get_url+"action=delete_offer&offer_id="+ URLEncoder.encode(sliderItem.getSlider_id(),"utf-8");
                            deleteSlider_Async = new DeleteSlider_Async();
                            deleteSlider_Async.execute(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


    }

    @Override
    public void onClick(View v) {

        if (v == tvAddSlider) {
            // Request code 100 links this launch to the check in onActivityResult.
            startActivityForResult(new Intent(AdminOffersActivity.this, AddOfferActivity.class),100);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the add screen is merged; a cancelled return changes
        // nothing. The new offer is added through the adapter without reloading the list.
        if (requestCode==100 && resultCode==RESULT_OK){
            String slider_id = data.getStringExtra("offer_id");
            String slider_image = data.getStringExtra("offer_image");
            String slider_status = data.getStringExtra("offer_status");

            adapter.add(new SliderItem(slider_id,slider_image,slider_status));

        }
    }

    /**
     * Fetches all offers and appends them. Cancelling its progress dialog cancels the task but
     * leaves this screen open.
     */
    class GetAllSliders_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminOffersActivity.this);
            dialog.setMessage("Getting offers");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // After cancel(true), AsyncTask skips onPostExecute, so no rows are added. The
                    // progress dialog is already closed because it was cancelled.
                    getAllSliders_Async.cancel(true);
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
            // Only a null or empty body counts as no response here. A whitespace-only body reaches
            // the JSON parser and is reported as invalid.
            if (s != null && s.length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    // A result other than "true" is shown to the admin as an empty result set.
                    if (object.getString("result").equals("true")){
                        JSONArray array = object.getJSONArray("data");
                        for (int i=0;i<array.length();i++){
                            JSONObject obj = array.getJSONObject(i);
                            String slider_id = obj.getString("offer_id");
                            String slider_image = obj.getString("offer_image");
                            String slider_status = obj.getString("offer_status");
                            // Rows are added as they are parsed, so a JSONException midway keeps
                            // the rows already added.
                            adapter.add(new SliderItem(slider_id,slider_image,slider_status));
                        }
                    }else {
                        Toast.makeText(AdminOffersActivity.this, "No results to show", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdminOffersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AdminOffersActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies the server-confirmed status to the matching item. The label shown on the next tap of
     * that row follows the new status.
     */
    class UpdateSliderStatus_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("result").equals("true")) {
                        String offer_id  = object.getString("offer_id");
                        String offer_status  = object.getString("offer_status");

                        // Only the first item with the returned offer_id is changed. If none
                        // matches, the adapter is still redrawn and the success toast still shows.
                        for (int i=0;i<list.size();i++){
                            SliderItem sliderItem = list.get(i);
                            if (sliderItem.getSlider_id().equals(offer_id)) {
                                sliderItem.setSlider_status(""+offer_status);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        Toast.makeText(AdminOffersActivity.this, "Offer successfully updated", Toast.LENGTH_SHORT).show();
                        sliderDetailsDialog.dismiss();
                    } else {
                        Toast.makeText(AdminOffersActivity.this, "Failed to update offer", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows the invalid-response toast and leaves the dialog
                    // open.
                    Toast.makeText(AdminOffersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AdminOffersActivity.this, "No response from server, Please check your internet", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Removes an offer once the server confirms the deletion, using the offer_id from the reply
     * rather than the tapped item.
     */
    class DeleteSlider_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("result").equals("true")) {
                        String offer_id  = object.getString("offer_id");

                        for (int i=0;i<list.size();i++){
                            SliderItem sliderItem = list.get(i);
                            if (sliderItem.getSlider_id().equals(offer_id)) {
                                // The loop breaks right after the removal, so at most one entry is
                                // removed even if ids repeat.
                                adapter.remove(sliderItem);
                                break;
                            }
                        }

                        Toast.makeText(AdminOffersActivity.this, "Offer successfully deleted", Toast.LENGTH_SHORT).show();
                        // The dialog is closed only on success; on failure it stays open so the
                        // admin can try again.
                        sliderDetailsDialog.dismiss();
                    } else {
                        Toast.makeText(AdminOffersActivity.this, "Failed to delete offer", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdminOffersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AdminOffersActivity.this, "No response from server, Please check your internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
