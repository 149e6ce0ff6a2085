/*
 * Loads every slider from the server into a ListView and lets the user add a slider, switch its
 * status, or delete it. onCreate builds the views and a single details dialog, then starts
 * GetAllSliders_Async if a connection is available. Tapping a row shows that dialog and rebinds
 * its two buttons to the tapped item. Those buttons start UpdateSliderStatus_Async or
 * DeleteSlider_Async, whose results are matched back to a row in list by the slider_id the server
 * returns. New sliders come back from AddSliderActivity through onActivityResult.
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

public class SlidersActivity  extends AppCompatActivity implements View.OnClickListener {


    /**
     * tvUpdateSlider and tvDeleteSlider belong to the details dialog's layout, not to the activity
     * layout, so they are looked up on the dialog.
     */
    TextView tvAddSlider, tvUpdateSlider, tvDeleteSlider;
    ListView lvSlider;
    ImageView ivSliderPhoto;
    SliderAdapter adapter;
    JSONParser jsonParser = new JSONParser();

    /**
     * Backing data handed to the adapter; onItemClick and both result handlers index and search
     * this list, so it must stay the adapter's data.
     */
    ArrayList<SliderItem> list = new ArrayList<SliderItem>();

    ImageLoader loader;
    /**
     * Created once in onCreate and reused for every tapped row; only its image, label and button
     * listeners change per tap.
     */
    Dialog sliderDetailsDialog;

    ConnectionDetector cd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliders);
        lvSlider = findViewById(R.id.lvSlider);
        tvAddSlider = findViewById(R.id.tvAddSlider);
        adapter = new SliderAdapter(SlidersActivity.this,list);
        lvSlider.setAdapter(adapter);
        cd = new ConnectionDetector(this);
        loader = new ImageLoader(SlidersActivity.this);

        // The dialog is built up front so its buttons exist before any row is tapped; the title
        // bar is turned off before the content view is set.
        sliderDetailsDialog = new Dialog(SlidersActivity.this);
        sliderDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sliderDetailsDialog.setContentView(R.layout.slider_details_dialog);
        ivSliderPhoto = sliderDetailsDialog.findViewById(R.id.ivSliderPhoto);
        tvUpdateSlider = sliderDetailsDialog.findViewById(R.id.tvUpdateSliderStatus);
        tvDeleteSlider = sliderDetailsDialog.findViewById(R.id.tvDeleteSlider);

        // Without a connection the screen shows a toast and closes at once, so the list is never
        // shown without a load attempt.
        if(cd.isConnectingToInternet()) {
            String url = Config.get_url+"action=get_all_sliders";
            getAllSliders_Async = new GetAllSliders_Async();
            getAllSliders_Async.execute(url);
        } else {
            Toast.makeText(SlidersActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            finish();
        }

        // The activity's own onClick handles only the add button; the dialog buttons get per-item
        // listeners below.
        tvAddSlider.setOnClickListener(SlidersActivity.this);
        lvSlider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Declared final so the dialog button listeners created below can capture this
                // exact item.
                final SliderItem item = list.get(position);
                // The label offers the opposite of the current state, so an ACTIVE slider shows
                // "DE-ACTIVATE" and any other status shows "ACTIVATE".
                if(item.getSlider_status().equals("ACTIVE")) {
                    tvUpdateSlider.setText("DE-ACTIVATE");
                } else {
                    tvUpdateSlider.setText("ACTIVATE");
                }
                sliderDetailsDialog.show();
                // The image address is Config.media_url followed by the stored image name.
                loader.DisplayImage(Config.media_url+item.getSlider_image(),ivSliderPhoto);

                // Listeners are replaced on every tap, so the dialog buttons always act on the
                // most recently tapped item.
                tvUpdateSlider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status is read again at click time, so the request asks for the
                        // opposite: ACTIVE sends INACTIVE, anything else sends ACTIVE.
                        if(item.getSlider_status().equals("ACTIVE")) {
                            try {
                                // Both query values are URL-encoded as UTF-8; if encoding throws,
                                // the trace is printed and no request is sent.
                                String url = Config.get_url+"action=update_slider_status&slider_id="+ URLEncoder.encode(item.getSlider_id(),"utf-8")+"&slider_status="+URLEncoder.encode("INACTIVE","utf-8");

                                updateSliderStatus_Async = new UpdateSliderStatus_Async();
                                updateSliderStatus_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String url = Config.get_url+"action=update_slider_status&slider_id="+URLEncoder.encode(item.getSlider_id(),"utf-8")+"&slider_status="+URLEncoder.encode("ACTIVE","utf-8");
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
                    public void onClick(View v) {
                        try {
                            // The delete request carries only the encoded slider_id; the row is
                            // removed later, only after the server confirms.
                            String url = Config.get_url+"action=delete_slider&slider_id="+URLEncoder.encode(item.getSlider_id(),"utf-8");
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
        if(v == tvAddSlider) {
            // Request code 100 is the value onActivityResult checks to recognise the add screen's
            // reply.
            startActivityForResult(new Intent(SlidersActivity.this,AddSliderActivity.class),100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A row is added only for request 100 with RESULT_OK; a cancelled add screen leaves the
        // list unchanged. With RESULT_OK the returned Intent is expected to carry the three slider
        // extras.
        if(requestCode == 100) {
            if(resultCode == RESULT_OK) {
                String slider_id = data.getStringExtra("slider_id");
                String slider_image = data.getStringExtra("slider_image");
                String slider_status = data.getStringExtra("slider_status");
                adapter.add(new SliderItem(slider_id,slider_image,slider_status));
            }
        }
    }

    /**
     * Kept as a field so the progress dialog's cancel listener can reach and cancel the running
     * load.
     */
    AsyncTask<String,Void,String> getAllSliders_Async;
    class GetAllSliders_Async extends AsyncTask<String,Void,String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SlidersActivity.this);
            dialog.setMessage("Getting Sliders");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the progress dialog, for example with Back, cancels the load; a cancelled
            // AsyncTask skips onPostExecute, so no rows are added.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllSliders_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread and returns whatever JSONParser produced for the GET request.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so the spinner closes whatever the outcome.
            dialog.dismiss();

            try {
                // A null or zero-length response is treated as a connection problem rather than as
                // an empty result.
                if(s != null && s.length() > 0) {
                    JSONObject jsonObj = new JSONObject(s);
                    String result = jsonObj.getString("result");
                    // Expected shape is {"result":"true","data":[{slider_id, slider_image,
                    // slider_status}, ...]}; any other result value shows "No results to show".
                    if (result.equals("true")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");

                        // Elements are added in server order; a missing key throws JSONException
                        // midway, leaving earlier elements already added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String slider_id = obj.getString("slider_id");
                            String slider_image = obj.getString("slider_image");
                            String slider_status = obj.getString("slider_status");

                            adapter.add(new SliderItem(slider_id,slider_image,slider_status));
                        }
                    } else {
                        Toast.makeText(SlidersActivity.this,"No results to show",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SlidersActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SlidersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Holds only the latest delete task; nothing here cancels it.
     */
    AsyncTask<String,Void,String> deleteSlider_Async;
    class DeleteSlider_Async extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A whitespace-only response counts as no response, because it is trimmed before the
            // length check.
            if(s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    String result = jsonObj.getString("result");
                    if(result.equals("true")) {
                        // The row is found by the slider_id the server echoes back, not by the
                        // tapped item; the loop stops at the first match. If nothing matches, no
                        // row is removed, but the success toast still shows.
                        String slider_id = jsonObj.getString("slider_id");
                        for(int i =0;i < list.size();i++) {
                            SliderItem item = list.get(i);
                            if(item.getSlider_id().equals(slider_id)) {
                                adapter.remove(item);
                                break;
                            }
                        }
                        Toast.makeText(SlidersActivity.this,"Slider successfully deleted",Toast.LENGTH_SHORT).show();
                        // The dialog closes only on success, so after a failure it stays open for
                        // another try.
                        sliderDetailsDialog.dismiss();
                    } else {
                        Toast.makeText(SlidersActivity.this,"Failed to delete slider",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SlidersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SlidersActivity.this, "No response from server, Please check your internet",Toast.LENGTH_SHORT).show();
            }

        }
    }

    AsyncTask<String,Void,String> updateSliderStatus_Async;
    class UpdateSliderStatus_Async extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && s.trim().length() > 0) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    String result = jsonObj.getString("result");
                    if(result.equals("true")) {
                        // The status stored on the row is the one the server reports, not the one
                        // that was requested.
                        String slider_id = jsonObj.getString("slider_id");
                        String slider_status = jsonObj.getString("slider_status");
                        for(int i =0;i < list.size();i++) {
                            SliderItem item = list.get(i);
                            if(item.getSlider_id().equals(slider_id)) {
                                item.setSlider_status(""+slider_status);
                                break;
                            }
                        }
                        // The item was changed in place rather than through the adapter, so the
                        // adapter must be told to redraw.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(SlidersActivity.this,"Slider successfully updated",Toast.LENGTH_SHORT).show();
                        sliderDetailsDialog.dismiss();
                    } else {
                        Toast.makeText(SlidersActivity.this,"Failed to update slider",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SlidersActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SlidersActivity.this, "No response from server, Please check your internet",Toast.LENGTH_SHORT).show();
            }

        }
    }
}
