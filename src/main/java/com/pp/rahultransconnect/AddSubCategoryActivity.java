/*
 * Lets an admin add a subcategory under the category id passed in the intent. Tapping the image
 * view opens a picker with request code 101, and onActivityResult saves the picked file's path in
 * media_path and shows a preview. The add button checks that a name was typed and an image was
 * picked, then starts AddSubCategory_Async. That task runs getBase64() on a background thread,
 * which fills the shared base64 field, then posts the form to Config.post_url. If the server
 * accepts it, its fields go back to the caller as extras with RESULT_OK.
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
 * Adds a subcategory with a name and an image to the category passed in "category_id", and
 * returns the new subcategory to AdminSubCategoriesActivity.
 */
public class AddSubCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etSubCategoryName;
    ImageView ivSubCategoryImage;
    Button btnAddSubCategory;

    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;
    AsyncTask<String, Void, String> addSubCategory_Async;
    /**
     * media_path stays null until an image is picked, and the add button checks it; base64 is
     * written only by getBase64().
     */
    String category_id, media_path, base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_category);
        etSubCategoryName = findViewById(R.id.etSubCategoryName);
        ivSubCategoryImage = findViewById(R.id.ivSubCategoryImage);
        btnAddSubCategory = findViewById(R.id.btnAddSubCategory);

        category_id = getIntent().getStringExtra("category_id");
        cd = new ConnectionDetector(this);
        // finish() does not end onCreate, so the listeners below are still attached before the
        // activity closes.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        ivSubCategoryImage.setOnClickListener(this);
        btnAddSubCategory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivSubCategoryImage) {
            Intent picture_intent = new Intent(Intent.ACTION_GET_CONTENT);
            picture_intent.setType("image/*");
            // 101 must match the requestCode tested in onActivityResult, or the picked image is
            // ignored.
            startActivityForResult(picture_intent, 101);
        } else if (v == btnAddSubCategory) {
            String name = etSubCategoryName.getText().toString();
            // Trimming rejects names made only of spaces, but the untrimmed name is the one that
            // gets sent.
            if (name.trim().length() <= 0) {
                etSubCategoryName.setError("Enter Subcategory Name");
                etSubCategoryName.requestFocus();
            } else if (media_path == null) {
                Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            } else if (cd.isConnectingToInternet()) {
                addSubCategory_Async = new AddSubCategory_Async();
                addSubCategory_Async.execute(name);
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different resultCode, so any earlier image and path stay in
        // place.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The preview is loaded from the URI, but the upload later reads the file at this
            // resolved path.
            media_path = FilePath.getPath(this, uri);
            ivSubCategoryImage.setImageURI(uri);
        }
    }

    /**
     * Decodes the picked file and re-encodes it as JPEG at quality 100. It then stores the bytes
     * as Base64 text, and DEFAULT mode inserts line breaks. It is called from doInBackground, so
     * the decoding runs off the UI thread.
     */
    void getBase64() {
        Bitmap bm = BitmapFactory.decodeFile(media_path);
        // If the file cannot be decoded, base64 keeps its earlier value, which is null on the
        // first attempt.
        if (bm == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    class AddSubCategory_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddSubCategoryActivity.this);
            dialog.setMessage("Adding Subcategory");
            dialog.setCanceledOnTouchOutside(false);
            // Pressing back while the dialog is showing cancels the request but keeps this screen
            // open, so the user can try again.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addSubCategory_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            getBase64();
            Map<String, String> params = new HashMap<>();
            params.put("action", "add_subcategory");
            params.put("category_id", category_id);
            // The subcategory's name and image use the same keys as a category's: category_name
            // and category_image.
            params.put("category_name", strings[0]);
            // The file name comes from the current time in milliseconds, so a clock value of 123
            // gives "123.jpg".
            params.put("category_image", "" + System.currentTimeMillis() + ".jpg");
            params.put("base64", base64);
            return jsonParser.doPostRequest(Config.post_url, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A null or blank reply is treated as no response, whatever the cause.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject job = new JSONObject(s);
                    // getString throws JSONException if "result" or any key read below is missing,
                    // and nothing is then returned to the caller.
                    if (job.getString("result").equals("true")) {
                        Toast.makeText(AddSubCategoryActivity.this, "Subcategory successfully added", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("category_id", job.getString("category_id"));
                        intent.putExtra("subcategory_id", job.getString("subcategory_id"));
                        intent.putExtra("category_name", job.getString("category_name"));
                        intent.putExtra("category_image", job.getString("category_image"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddSubCategoryActivity.this, "Failed to add subcategory", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the screen stays open with no message.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AddSubCategoryActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
