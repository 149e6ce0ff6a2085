/*
 * Shows the categories in a grid. onCreate hides the add entry, binds CategoryAdapter to list, and
 * starts a GET with action=get_all_categories. Tapping a cell looks up that position in list and
 * opens AdminSubCategoriesActivity with the category's id and name. Having no connection, or
 * cancelling the loading dialog, closes the screen.
 */
package com.pp.rahultransconnect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.CategoryAdapter;
import com.pp.rahultransconnect.datamodel.CategoryItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the top-level categories; a tap opens their subcategories. No server action adds, renames
 * or deletes a top-level category, so the layout's add entry is hidden here.
 */
public class AdminCategoriesActivity extends AppCompatActivity {
    TextView tvAddCategory;
    GridView gvCategories;

    JSONParser jsonParser = new JSONParser();
    CategoryAdapter adapter;
    /**
     * The click handler reads grid positions from this list, which is the list handed to the
     * adapter.
     */
    ArrayList<CategoryItem> list = new ArrayList<>();
    AsyncTask<String, Void, String> getAllCategories_Async;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_categories);
        tvAddCategory = findViewById(R.id.tvAddCategory);
        gvCategories = findViewById(R.id.gvCategories);
        tvAddCategory.setVisibility(View.GONE);
        adapter = new CategoryAdapter(this, list);
        gvCategories.setAdapter(adapter);

        cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            getAllCategories_Async = new GetAllCategories_Async();
            // The action is appended to Config.get_url as a query parameter.
            getAllCategories_Async.execute(Config.get_url + "action=get_all_categories");
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            // finish() does not stop the rest of onCreate, so the click listener is still
            // attached.
            finish();
        }

        gvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped grid position, used directly as an index into list.
                CategoryItem item = list.get(i);
                Intent intent = new Intent(AdminCategoriesActivity.this, AdminSubCategoriesActivity.class);
                intent.putExtra("category_id", item.getCategory_id());
                intent.putExtra("category_name", item.getCategory_name());
                startActivity(intent);
            }
        });
    }

    class GetAllCategories_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminCategoriesActivity.this);
            dialog.setMessage("Getting all categories");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling also closes the screen, because without the list there is nothing
                    // to show.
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
            // If the server returns a result other than "true", nothing is added and no message is
            // shown.
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject job = new JSONObject(s);
                    if (job.getString("result").equals("true")) {
                        JSONArray jarr = job.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);
                            // All three keys are needed on every row. If one is missing, the loop
                            // stops with a JSONException and rows added before it stay in the
                            // grid.
                            adapter.add(new CategoryItem(obj.getString("category_id"),
                                    obj.getString("category_name"), obj.getString("category_image")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminCategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
