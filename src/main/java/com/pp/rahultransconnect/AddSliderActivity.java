/*
 * Lets an admin upload one image as a home screen slider and returns the created slider to the
 * calling screen. The image is picked through request code 101, which stores a file path; the add
 * button needs that path and a connection before starting AddSlider_Async. The task encodes the
 * file as a Base64 JPEG in the background, posts it, and on success sets the server's slider id,
 * image name and status as the activity result before closing.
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
 * Adds a home screen slider image and returns it to SlidersActivity.
 */
public class AddSliderActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView ivSliderImage;
    Button btnAddSlider;

    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;
    AsyncTask<String, Void, String> addSlider_Async;
    /**
     * media_path comes from the image pick and is the only input checked; base64 is filled by
     * getBase64 during the upload.
     */
    String media_path, base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_slider);
        ivSliderImage = findViewById(R.id.ivSliderImage);
        btnAddSlider = findViewById(R.id.btnAddSlider);

        cd = new ConnectionDetector(this);
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        ivSliderImage.setOnClickListener(this);
        btnAddSlider.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivSliderImage) {
            Intent picture_intent = new Intent(Intent.ACTION_GET_CONTENT);
            picture_intent.setType("image/*");
            startActivityForResult(picture_intent, 101);
        } else if (v == btnAddSlider) {
            // The image is the only field, so it is the only check before the connection.
            if (media_path == null) {
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            } else if (cd.isConnectingToInternet()) {
                addSlider_Async = new AddSlider_Async();
                // Runs with no arguments; doInBackground reads the image from media_path instead.
                addSlider_Async.execute();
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
            // Stored as a file path because getBase64 decodes with BitmapFactory.decodeFile.
            media_path = FilePath.getPath(this, uri);
            ivSliderImage.setImageURI(uri);
        }
    }

    /**
     * Decodes the picked file and re-encodes it as JPEG at quality 100; on a failed decode base64
     * keeps its earlier value.
     */
    void getBase64() {
        Bitmap bm = BitmapFactory.decodeFile(media_path);
        if (bm == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    class AddSlider_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddSliderActivity.this);
            dialog.setMessage("Adding Slider");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addSlider_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Encoding runs here on the background thread, before the parameters are built.
            getBase64();
            Map<String, String> params = new HashMap<>();
            params.put("action", "add_slider");
            // The stored file name is the current millisecond count followed by ".jpg".
            params.put("slider_image", "" + System.currentTimeMillis() + ".jpg");
            params.put("base64", base64);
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
                        Toast.makeText(AddSliderActivity.this, "Slider successfully added", Toast.LENGTH_SHORT).show();
                        // The caller gets the new slider's server values through these extras, set
                        // before finish() so they arrive in its onActivityResult.
                        Intent intent = new Intent();
                        intent.putExtra("slider_id", job.getString("slider_id"));
                        intent.putExtra("slider_image", job.getString("slider_image"));
                        intent.putExtra("slider_status", job.getString("slider_status"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddSliderActivity.this, "Failed to add slider", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AddSliderActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
