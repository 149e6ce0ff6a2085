/*
 * Lets an admin create an offer from a picked image plus start and end dates typed as text, and
 * posts it to the server. A tap on the image opens a picker that returns through request code 101
 * and stores a file path; the add button checks both dates, the image and the connection before
 * starting AddOffer_Async. That task encodes the image as Base64 JPEG in the background, posts it,
 * and on success hands the server's offer id, image name and status back to the calling screen as
 * the activity result.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.FilePath;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an offer (an image with start and end dates, yyyy-MM-dd) and returns it to
 * AdminOffersActivity.
 */
public class AddOfferActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etOfferStartsOn, etOfferEndsOn;
    ImageView ivOfferImage;
    Button btnAddOffer;

    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;
    AsyncTask<String, Void, String> addOffer_Async;
    /**
     * media_path is set by a successful image pick; base64 is filled by getBase64 inside the
     * upload task.
     */
    String media_path, base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offer);
        ivOfferImage = findViewById(R.id.ivOfferImage);
        etOfferStartsOn = findViewById(R.id.etOfferStartsOn);
        etOfferEndsOn = findViewById(R.id.etOfferEndsOn);
        btnAddOffer = findViewById(R.id.btnAddOffer);

        cd = new ConnectionDetector(this);
        // finish() does not stop onCreate, so the listeners below are still attached before the
        // screen closes.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        ivOfferImage.setOnClickListener(this);
        btnAddOffer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivOfferImage) {
            Intent picture_intent = new Intent(Intent.ACTION_GET_CONTENT);
            picture_intent.setType("image/*");
            startActivityForResult(picture_intent, 101);
        } else if (v == btnAddOffer) {
            // The dates are sent as typed after trimming; no format is checked here.
            String starts_on = etOfferStartsOn.getText().toString();
            String ends_on = etOfferEndsOn.getText().toString();
            if (starts_on.trim().length() <= 0) {
                etOfferStartsOn.setError("Enter Start Date");
                etOfferStartsOn.requestFocus();
            } else if (ends_on.trim().length() <= 0) {
                etOfferEndsOn.setError("Enter End Date");
                etOfferEndsOn.requestFocus();
            } else if (media_path == null) {
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            } else if (cd.isConnectingToInternet()) {
                addOffer_Async = new AddOffer_Async();
                // The start date must be first, matching strings[0] and strings[1] in
                // doInBackground.
                addOffer_Async.execute(starts_on.trim(), ends_on.trim());
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The content URI becomes a file path because getBase64 decodes with
            // BitmapFactory.decodeFile.
            media_path = FilePath.getPath(this, uri);
            ivOfferImage.setImageURI(uri);
        }
    }

    /**
     * Decodes the picked file and re-encodes it as JPEG at quality 100; a file that fails to
     * decode leaves base64 unchanged.
     */
    void getBase64() {
        Bitmap bm = BitmapFactory.decodeFile(media_path);
        if (bm == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    class AddOffer_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddOfferActivity.this);
            dialog.setMessage("Adding Offer");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the progress dialog cancels the upload so no result is set
                    // afterwards.
                    addOffer_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Encoding runs on the background thread to keep the UI responsive for large images.
            getBase64();
            Map<String, String> params = new HashMap<>();
            params.put("action", "add_offer");
            // Names the stored image by the current millisecond count with ".jpg" appended.
            params.put("offer_image", "" + System.currentTimeMillis() + ".jpg");
            params.put("base64", base64);
            params.put("offer_starts_on", strings[0]);
            params.put("offer_ends_on", strings[1]);
            return jsonParser.doPostRequest(Config.post_url, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject job = new JSONObject(s);
                    if (job.getString("result").equals("true")) {
                        Toast.makeText(AddOfferActivity.this, "Offer successfully added", Toast.LENGTH_SHORT).show();
                        // The caller receives the server's values for the new offer, so it can
                        // show it without reloading.
                        Intent intent = new Intent();
                        intent.putExtra("offer_id", job.getString("offer_id"));
                        intent.putExtra("offer_image", job.getString("offer_image"));
                        intent.putExtra("offer_status", job.getString("offer_status"));
                        // The result is set before finish() so it reaches the caller's
                        // onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddOfferActivity.this, "Failed to add offer", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AddOfferActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
