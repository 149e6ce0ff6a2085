/*
 * Lets an admin create a menu entry with a category, a subcategory, text fields and a picked
 * image, then posts it to the server. Categories load on start through GetSpinnerItems_Async; each
 * chosen category starts a second instance of the same task that refills the subcategory spinner.
 * Picking the image goes through request code 101 and stores a file path, and addMenu validates
 * every input before starting AddMenu_Async, which turns the file into a Base64 JPEG on the
 * background thread and posts it with the form values. A successful reply closes the screen.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.SpinnerAdapter;
import com.pp.rahultransconnect.datamodel.SpinnerItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.FilePath;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a menu to a subcategory chosen through the category and subcategory spinners.
 */
public class AddMenuActivity extends AppCompatActivity implements View.OnClickListener {

    Spinner spCategory, spSubCategory;
    EditText etMenuName, etMenuMrp, etMenuPrice, etUnitName, etMenuDetails;
    ImageView ivMenuImage;
    Button btnAddMenu;

    /**
     * Lists behind the two spinners; the selection listener reads categoryList by position to
     * build the subcategory URL.
     */
    ArrayList<SpinnerItem> categoryList = new ArrayList<>();
    ArrayList<SpinnerItem> subCategoryList = new ArrayList<>();
    SpinnerAdapter categoryAdapter, subCategoryAdapter;

    JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;
    /**
     * Kept as fields so a still-running subcategory load can be cancelled when the category
     * changes, and so the add task's cancel listener can reach it.
     */
    AsyncTask<String, Void, String> getCategories_Async, getSubCategories_Async, addMenu_Async;
    /**
     * media_path is set from the picked image and checked by addMenu; base64 is filled by
     * getBase64 just before the post.
     */
    String media_path, base64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_menu);
        spCategory = findViewById(R.id.spCategory);
        spSubCategory = findViewById(R.id.spSubCategory);
        etMenuName = findViewById(R.id.etMenuName);
        etMenuMrp = findViewById(R.id.etMenuMrp);
        etMenuPrice = findViewById(R.id.etMenuPrice);
        etUnitName = findViewById(R.id.etUnitName);
        etMenuDetails = findViewById(R.id.etMenuDetails);
        ivMenuImage = findViewById(R.id.ivMenuImage);
        btnAddMenu = findViewById(R.id.btnAddMenu);

        categoryAdapter = new SpinnerAdapter(this, categoryList);
        spCategory.setAdapter(categoryAdapter);
        subCategoryAdapter = new SpinnerAdapter(this, subCategoryList);
        spSubCategory.setAdapter(subCategoryAdapter);

        cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            // The second argument names the reply field used as each item's id, so one task class
            // serves both spinners.
            getCategories_Async = new GetSpinnerItems_Async(categoryAdapter, "category_id");
            getCategories_Async.execute(Config.get_url + "action=get_all_categories");
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Each chosen category loads its own subcategories; a load still running is dropped.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Null only before the first category is chosen.
                if (getSubCategories_Async != null) {
                    getSubCategories_Async.cancel(true);
                }
                // Emptied before the new load so subcategories of the old category cannot be
                // chosen meanwhile.
                subCategoryAdapter.clear();
                getSubCategories_Async = new GetSpinnerItems_Async(subCategoryAdapter, "subcategory_id");
                getSubCategories_Async.execute(Config.get_url + "action=get_all_subcategories&category_id="
                        + categoryList.get(position).getItem_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ivMenuImage.setOnClickListener(this);
        btnAddMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ivMenuImage) {
            // Any image type may be picked; the result arrives in onActivityResult with request
            // code 101.
            Intent picture_intent = new Intent(Intent.ACTION_GET_CONTENT);
            picture_intent.setType("image/*");
            startActivityForResult(picture_intent, 101);
        } else if (v == btnAddMenu) {
            addMenu();
        }
    }

    void addMenu() {
        // getSelectedItemPosition is -1 when the spinner has no items, e.g. before categories or
        // subcategories have loaded.
        if (spCategory.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "Please select category", Toast.LENGTH_SHORT).show();
            return;
        }
        if (spSubCategory.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "Please select subcategory", Toast.LENGTH_SHORT).show();
            return;
        }
        // The || chain stops at the first empty field, so only that field gets an error and focus;
        // e.g. with a name but no MRP, only etMenuMrp is marked.
        if (isEmpty(etMenuName, "Enter Menu Name") || isEmpty(etMenuMrp, "Enter MRP")
                || isEmpty(etMenuPrice, "Enter Price") || isEmpty(etUnitName, "Enter Unit")
                || isEmpty(etMenuDetails, "Enter Details")) {
            return;
        }
        // Set only by a successful image pick in onActivityResult.
        if (media_path == null) {
            Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        addMenu_Async = new AddMenu_Async();
        // The argument order must match the strings[0] to strings[6] indices read in
        // AddMenu_Async.doInBackground.
        addMenu_Async.execute(((SpinnerItem) spCategory.getSelectedItem()).getItem_id(),
                ((SpinnerItem) spSubCategory.getSelectedItem()).getItem_id(),
                etMenuName.getText().toString().trim(), etMenuMrp.getText().toString().trim(),
                etMenuPrice.getText().toString().trim(), etUnitName.getText().toString().trim(),
                etMenuDetails.getText().toString().trim());
    }

    /**
     * Returns true and marks the field when it holds only whitespace, so "   " counts as empty.
     */
    boolean isEmpty(EditText et, String error) {
        if (et.getText().toString().trim().length() <= 0) {
            et.setError(error);
            et.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The content URI is turned into a file path because getBase64 decodes the image with
            // BitmapFactory.decodeFile.
            media_path = FilePath.getPath(this, uri);
            ivMenuImage.setImageURI(uri);
        }
    }

    /**
     * Decodes the picked file and re-encodes it as JPEG at quality 100 into base64; when decoding
     * fails, base64 is left unchanged.
     */
    void getBase64() {
        Bitmap bm = BitmapFactory.decodeFile(media_path);
        if (bm == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Base64.DEFAULT inserts line breaks into the output.
        base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Fills a spinner from a list reply; idKey names the field that becomes the item's id.
     */
    class GetSpinnerItems_Async extends AsyncTask<String, Void, String> {
        /**
         * Adapter that receives the parsed items; it is not cleared here, which the category
         * listener does before each subcategory load.
         */
        SpinnerAdapter target;
        String idKey;
        ProgressDialog dialog;

        GetSpinnerItems_Async(SpinnerAdapter target, String idKey) {
            this.target = target;
            this.idKey = idKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddMenuActivity.this);
            dialog.setMessage("Getting categories");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Uses the enclosing instance rather than a field because two instances, one
                    // per spinner, can exist at once.
                    GetSpinnerItems_Async.this.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject job = new JSONObject(s);
                    // A result other than "true" leaves the spinner empty with no message.
                    if (job.getString("result").equals("true")) {
                        JSONArray jarr = job.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);
                            // Both spinners take their label from category_name, while the id
                            // field comes from idKey.
                            target.add(new SpinnerItem(obj.getString(idKey), obj.getString("category_name")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AddMenuActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class AddMenu_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddMenuActivity.this);
            dialog.setMessage("Adding Menu");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    addMenu_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The image is encoded here, on the background thread, because decoding and
            // compressing a full bitmap is slow.
            getBase64();
            Map<String, String> params = new HashMap<>();
            params.put("action", "add_menu");
            params.put("category_id", strings[0]);
            params.put("subcategory_id", strings[1]);
            params.put("menu_name", strings[2]);
            params.put("menu_mrp", strings[3]);
            params.put("menu_price", strings[4]);
            params.put("unit_name", strings[5]);
            params.put("menu_details", strings[6]);
            // The stored file name is the current millisecond count with ".jpg" appended, so two
            // uploads a millisecond apart get different names.
            params.put("menu_image", "" + System.currentTimeMillis() + ".jpg");
            params.put("base64", base64);
            // Form values and the encoded image are posted to Config.post_url with action
            // add_menu.
            return jsonParser.doPostRequest(Config.post_url, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject job = new JSONObject(s);
                    // Only "true" closes the screen; any other result keeps the form so the admin
                    // can retry.
                    if (job.getString("result").equals("true")) {
                        Toast.makeText(AddMenuActivity.this, "Menu successfully added", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AddMenuActivity.this, "Failed to add menu", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AddMenuActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
