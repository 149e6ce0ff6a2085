/*
 * Lists the subcategories of one parent category, given by the "category_id" extra, in a grid and
 * lets an admin open, add, edit and delete them. onCreate sends a GET to Config.get_url and adds
 * each returned entry through the adapter, which was built over the same list the click handlers
 * index into. A tap opens AdminMenusActivity, while a long press fills one reusable dialog whose
 * update, delete and photo buttons act on the pressed item. Adding goes through
 * AddSubCategoryActivity under request code 100, and a picked photo comes back under 101 and sets
 * media_path, which the update task turns into base64 before posting. Every server reply is a JSON
 * object whose "result" field must be "true" for the change to be shown.
 */
package com.pp.rahultransconnect;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.CategoryAdapter;
import com.pp.rahultransconnect.datamodel.CategoryItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.FilePath;
import com.pp.rahultransconnect.utilities.ImageLoader;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminSubCategoriesActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvAddCategory,tvUpdateCategory,tvDeleteCategory;
    GridView gvCategories;
    EditText etCategoryName;
    ImageView ivCategoryPhoto;
    Dialog categoryDetailsDialog;

    JSONParser jsonParser = new JSONParser();
    CategoryAdapter adapter;
    AsyncTask<String, Void, String> getAllCategories_Async;
    AsyncTask<String, Void, String> updateCategory_Async;
    AsyncTask<String, Void, String> deleteCategory_Async;
    DBHelper db;
    ArrayList<CategoryItem> list = new ArrayList<>();
    ImageLoader loader;
    /**
     * Path of the photo picked under request 101; the update task decodes it only when it is
     * non-null.
     */
    String media_path;
    /**
     * Filled by getBase64 on the update task's thread; media_path and base64 are both reset on
     * every long press, so a photo picked for one item is never sent with another.
     */
    String base64;
    String category_id,category_name;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_categories);
        tvAddCategory = findViewById(R.id.tvAddCategory);
        gvCategories = findViewById(R.id.gvCategories);
        adapter = new CategoryAdapter(this, list);
        gvCategories.setAdapter(adapter);
        db = new DBHelper(this);

        // category_id is the parent category; it is used in the list request and passed on to both
        // the add screen and the menus screen.
        category_id = getIntent().getStringExtra("category_id");
        category_name = getIntent().getStringExtra("category_name");
        loader = new ImageLoader(this);
        cd = new ConnectionDetector(this);
        // Without a connection the screen closes, but finish() does not leave onCreate, so the
        // dialog setup below still runs.
        if(cd.isConnectingToInternet()){
            String get_all_categories_url = Config.get_url+"action=get_all_subcategories&category_id="+category_id;
            getAllCategories_Async = new GetAllCategories_Async();
            getAllCategories_Async.execute(get_all_categories_url);
        }else{
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        // One dialog is built here and reused for every long press; its button listeners are
        // replaced on each press so they act on the latest item.
        categoryDetailsDialog = new Dialog(this);
        categoryDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        categoryDetailsDialog.setContentView(R.layout.category_details_dialog);

        etCategoryName = categoryDetailsDialog.findViewById(R.id.etCategoryName);
        ivCategoryPhoto = categoryDetailsDialog.findViewById(R.id.ivSliderPhoto);
        tvUpdateCategory = categoryDetailsDialog.findViewById(R.id.tvUpdateSliderStatus);
        tvDeleteCategory = categoryDetailsDialog.findViewById(R.id.tvDeleteSlider);

        gvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes the list directly, so rows and list entries must stay
                // in the same order.
                CategoryItem categoryItem = list.get(i);
                Intent subcategories_intent = new Intent(AdminSubCategoriesActivity.this, AdminMenusActivity.class);
                // The parent id travels under "category_id", while the pressed item's own id goes
                // under "subcategory_id" and its name under "category_name".
                subcategories_intent.putExtra("category_id",category_id);
                subcategories_intent.putExtra("subcategory_id",categoryItem.getCategory_id());
                subcategories_intent.putExtra("category_name",categoryItem.getCategory_name());
                startActivity(subcategories_intent);
            }
        });

        gvCategories.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final CategoryItem ci = list.get(i);
                media_path = null;
                base64 = null;
                categoryDetailsDialog.show();
                etCategoryName.setText(""+ci.getCategory_name());
                // The image URL is Config.media_url followed by the item's stored file name; the
                // "" concatenation turns a null name into the text "null" rather than throwing.
                loader.DisplayImage(Config.media_url + "" + ci.getCategory_image(),ivCategoryPhoto);
                // These listeners are set inside the long press so they capture ci, the item that
                // was pressed; each press overwrites the previous listener.
                tvUpdateCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String category_name = etCategoryName.getText().toString();
                        // A name of only spaces, such as "   ", trims to length 0 and is rejected
                        // like an empty one.
                        if(category_name.trim().length() <= 0){
                            etCategoryName.setError("Enter Category Name");
                            etCategoryName.requestFocus();
                        }else {
                            if(cd.isConnectingToInternet()){
                                updateCategory_Async = new UpdateCategory_Async();
                                // Parameter order matters: doInBackground reads the id from
                                // strings[0] and the name from strings[1].
                                updateCategory_Async.execute(ci.getCategory_id(),category_name);
                            }else{
                                Toast.makeText(AdminSubCategoriesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });


                tvDeleteCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The id is URL-encoded as UTF-8, which every Java platform supports,
                            // so the catch does not fire in practice. Delete shows no progress
                            // dialog and makes no connection check.
                            String delete_category_url = Config.get_url+"action=delete_subcategory&category_id="+ URLEncoder.encode(ci.getCategory_id(),"utf-8");
                            deleteCategory_Async = new DeleteCategory_Async();
                            deleteCategory_Async.execute(delete_category_url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });
                ivCategoryPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent picture_intent = new Intent(Intent.ACTION_GET_CONTENT);
                        picture_intent.setType("image/*");
                        // The chosen image comes back in onActivityResult under request code 101.
                        startActivityForResult(picture_intent,101);

                    }
                });
                // Returning true consumes the long press, so the item click that opens the menus
                // screen does not also fire.
                return true;
            }
        });

        tvAddCategory.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v == tvAddCategory){
            Intent add_category_intent = new Intent(AdminSubCategoriesActivity.this,AddSubCategoryActivity.class);
            add_category_intent.putExtra("category_id",category_id);
            startActivityForResult(add_category_intent,100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen hands back the new item's id, name and image, and the item is added
        // without reloading the list.
        if(requestCode == 100 && resultCode == RESULT_OK){
            String category_id = data.getStringExtra("category_id");
            String subcategory_id = data.getStringExtra("subcategory_id");
            String category_name = data.getStringExtra("category_name");
            String category_image = data.getStringExtra("category_image");
            adapter.add(new CategoryItem(subcategory_id,category_name,category_image));
        }else if(requestCode == 101 && resultCode == RESULT_OK){
            Uri uri = data.getData();
            // The preview uses the uri itself, while the upload decodes media_path; if getPath
            // returns null, the update task skips getBase64 and no image is sent.
            media_path = FilePath.getPath(this,uri);
            ivCategoryPhoto.setImageURI(uri);

        }

    }

    class GetAllCategories_Async extends AsyncTask<String,Void,String>{
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminSubCategoriesActivity.this);
            dialog.setMessage("Getting all categories");
            dialog.setCanceledOnTouchOutside(false);
            // Backing out of the progress dialog cancels the load and closes the screen, since
            // there is nothing to show without the list.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    getAllCategories_Async.cancel(true);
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
            // A null or blank reply shows a toast. A reply whose result is not "true" is ignored
            // silently and leaves the grid empty.
            if(s != null && s.trim().length() > 0){
                try{
                    JSONObject job = new JSONObject(s);
                    String result = job.getString("result");
                    if(result.equals("true")){
                        JSONArray jarr = job.getJSONArray("data");
                        for(int i = 0; i < jarr.length(); i++){
                            JSONObject jsonObject = jarr.getJSONObject(i);
                            // The server's "subcategory_id" is stored as the item's category id,
                            // which the update and delete replies are later matched against.
                            String category_id = jsonObject.getString("subcategory_id");
                            String category_name = jsonObject.getString("category_name");
                            String category_image = jsonObject.getString("category_image");
                            adapter.add(new CategoryItem(category_id,category_name,category_image));
                        }
                    }

                }catch (JSONException e){
                    // A missing key stops the loop, but the entries added before it stay in the
                    // grid.
                    e.printStackTrace();
                }

            }else{
                Toast.makeText(AdminSubCategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Re-encodes the picked image as a quality-100 JPEG. Base64 grows it by 4/3, so a 300 KB JPEG
     * becomes about 400 KB of text. Base64.DEFAULT also adds a line break every 76 characters. A
     * file that does not decode leaves base64 as it is, so no image is sent.
     */
    void getBase64(){
        Bitmap bm = BitmapFactory.decodeFile(media_path);
        if(bm == null) return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,100,baos);

        base64 = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);

    }

    /**
     * Posts the edited name, and optionally a new image, for one subcategory, then patches the
     * matching grid item from the reply.
     */
    class UpdateCategory_Async extends AsyncTask<String,Void,String>{
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminSubCategoriesActivity.this);
            dialog.setMessage("Updating Category");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    updateCategory_Async.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String update_category_url = Config.post_url;
            // Decoding and compressing the picked image happens here, on the background thread,
            // rather than on the UI thread.
            if(media_path != null){
                getBase64();
            }
            Map<String,String> params = new HashMap<>();
            params.put("action","update_subcategory");
            params.put("category_id",strings[0]);
            params.put("category_name",strings[1]);
            // With an image, its file name is the current time in milliseconds plus ".jpg".
            // Without one, both fields are sent empty.
            if(base64 != null){
                params.put("category_image",""+System.currentTimeMillis()+".jpg");
                params.put("base64",base64);
            }else {
                params.put("category_image","");
                params.put("base64","");
            }

            return jsonParser.doPostRequest(update_category_url,params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if(s != null && s.trim().length() > 0){
                try {
                    JSONObject job = new JSONObject(s);
                    String result = job.getString("result");
                    if(result.equals("true")){
                        Toast.makeText(AdminSubCategoriesActivity.this, "New Category Successfully Updated", Toast.LENGTH_SHORT).show();
                        // The dialog closes only on success, so after a failure the admin can
                        // retry with the same input.
                        categoryDetailsDialog.dismiss();
                        // The reply echoes the saved values, and the item is found by comparing
                        // ids rather than by the captured ci.
                        String category_id = job.getString("category_id");
                        String category_name = job.getString("category_name");
                        String category_image = job.getString("category_image");
                        for (int x = 0; x < list.size(); x++){
                            CategoryItem ci = list.get(x);
                            if(ci.getCategory_id().equals(category_id)){
                                ci.setCategory_name(category_name);
                                // An empty image name in the reply keeps the item's current image,
                                // which matches the case where no new photo was sent.
                                if(category_image.trim().length() > 0){
                                    ci.setCategory_image(category_image);
                                }
                                break;
                            }
                        }
                        // The item was changed in place rather than through add or remove, so the
                        // grid has to be told to redraw.
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(AdminSubCategoriesActivity.this, "Failed to Update New Category", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }

            }else{
                Toast.makeText(AdminSubCategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes one subcategory through a GET request and removes the matching grid item once the
     * server confirms.
     */
    class DeleteCategory_Async extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && s.trim().length() > 0){
                try {
                    JSONObject job = new JSONObject(s);
                    String result = job.getString("result");
                    if(result.equals("true")){
                        // The item to remove comes from the reply's id. If no item matches,
                        // nothing is removed, but the success toast still shows.
                        String category_id = job.getString("category_id");
                        for(int i = 0; i < list.size(); i++){
                            CategoryItem ci = list.get(i);
                            if(ci.getCategory_id().equals(category_id)){
                                // Only the first item with a matching id is removed.
                                adapter.remove(ci);
                                break;
                            }
                        }
                        Toast.makeText(AdminSubCategoriesActivity.this, "Category successfully deleted", Toast.LENGTH_SHORT).show();
                        categoryDetailsDialog.dismiss();
                    }else{
                        Toast.makeText(AdminSubCategoriesActivity.this, "Failed to delete category", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(AdminSubCategoriesActivity.this, "No response from server, Please check your internet", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
