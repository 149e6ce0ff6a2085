/*
 * Shows the subcategories of the category whose id arrives in the "category_id" extra as a grid,
 * with a search box, bottom navigation buttons and a cart badge in the action bar. onCreate wires
 * the views and starts GetAllCategories_Async when online. On success, each returned entry becomes
 * a grid cell, and tapping a cell opens MenusActivity for that subcategory. The cart count is read
 * from DBHelper's cart cursor in onResume and drawn by setupBadge, which also runs after the menu
 * is inflated because either step may come first.
 */
package com.pp.rahultransconnect;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pp.rahultransconnect.adapters.SubCategoryAdapter;
import com.pp.rahultransconnect.datamodel.SubCategoryItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.ImageLoader;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public class SubCategoriesActivity extends AppCompatActivity implements View.OnClickListener {

        EditText etSearch;
        GridView lvSubCategories;
        GridLayout glCategories;
        SubCategoryAdapter adapter;

        JSONParser jsonParser = new JSONParser();
        /**
         * Backing data for the grid adapter; onItemClick reads items from it by position.
         */
        ArrayList<SubCategoryItem> list = new ArrayList<SubCategoryItem>();

        ImageLoader loader;

        ConnectionDetector cd;
        /**
         * Replaced with a new helper on every onResume; onClick uses it to check the login state.
         */
        DBHelper db;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sub_categories);

            // These navigation fields are declared further down the class; all four route their
            // clicks to this activity's onClick.
            tvHome = findViewById(R.id.tvHome);
            tvCart = findViewById(R.id.tvCart);
            tvAccount = findViewById(R.id.tvAccount);
            tvAboutUs = findViewById(R.id.tvAboutUs);

            tvHome.setOnClickListener(SubCategoriesActivity.this);
            tvCart.setOnClickListener(SubCategoriesActivity.this);
            tvAccount.setOnClickListener(SubCategoriesActivity.this);
            tvAboutUs.setOnClickListener(SubCategoriesActivity.this);



            etSearch = findViewById(R.id.etSearch);
            lvSubCategories = findViewById(R.id.lvSubCategories);
            glCategories  =findViewById(R.id.glCategories);
            adapter = new SubCategoryAdapter(SubCategoriesActivity.this,list);
            lvSubCategories.setAdapter(adapter);
            loader = new ImageLoader(SubCategoriesActivity.this);
            db = new DBHelper(SubCategoriesActivity.this);
            // A missing extra gives null, which string concatenation writes into the request URL
            // as the text null.
            String category_id = getIntent().getStringExtra("category_id");

            cd = new ConnectionDetector(this);
            // Offline, the screen shows a toast and closes instead of showing an empty grid.
            if(cd.isConnectingToInternet()) {
                String url = Config.get_url + "action=get_all_subcategories&category_id=" + category_id;
                getAllCategories_Async = new GetAllCategories_Async();
                getAllCategories_Async.execute(url);
            } else {
                Toast.makeText(SubCategoriesActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                finish();
            }

            lvSubCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both ids of the tapped cell are passed on so MenusActivity can load that
                    // subcategory's menu.
                    SubCategoryItem item = list.get(position);
                    Intent intent = new Intent(SubCategoriesActivity.this, MenusActivity.class);
                    intent.putExtra("category_id", item.getCategory_id());
                    intent.putExtra("subcategory_id",item.getSubcategory_id());
                    startActivity(intent);
                }
            });

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is consumed; returning false for other actions leaves
                    // them to default handling.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String search_query = etSearch.getText().toString();
                        Intent searchIntent = new Intent(SubCategoriesActivity.this,SearchMenuActivity.class);
                        // Prefixing with an empty string always yields a String extra, so the
                        // search screen receives an empty query rather than no value.
                        searchIntent.putExtra("search_query",""+search_query);
                        startActivity(searchIntent);
                        // This screen finishes, so Back from the search results skips it.
                        finish();
                        return true;
                    }
                    return false;
                }
            });
            // Runtime permissions exist only from API 23. Both storage permissions are requested
            // together if either is missing. The request is asynchronous, so onCreate carries on
            // without waiting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(SubCategoriesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(SubCategoriesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SubCategoriesActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);

                }
            }
        }

        /**
         * The badge view stays null until the options menu is inflated; the count starts at 0
         * until onResume reads the cart.
         */
        TextView textCartItemCount;
        int mCartItemCount = 0;
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu, menu);
            final MenuItem menuItem = menu.findItem(R.id.cart);

            // A custom action view does not route clicks to onOptionsItemSelected by itself, so
            // its click is forwarded below.
            View actionView = MenuItemCompat.getActionView(menuItem);
            textCartItemCount = actionView.findViewById(R.id.cart_badge);

            // onResume may already have counted the cart before this view existed, so the badge is
            // drawn now as well.
            setupBadge();

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                }
            });
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            // Only the cart item is handled here; any other item falls through to the default
            // handling.
            switch (item.getItemId()) {
                case R.id.cart:
                    startActivity(new Intent(SubCategoriesActivity.this,CartActivity.class));
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // The count is the number of rows the cart cursor returns; the cursor is closed right
            // after counting.
            db = new DBHelper(SubCategoriesActivity.this);
            Cursor cartCursor = db.getCartDetails();
            mCartItemCount = cartCursor.getCount();
            cartCursor.close();
            setupBadge();
        }

        /**
         * Does nothing until the menu exists. A count of 0 hides the badge, and larger counts are
         * capped at 99, so 150 shows "99". Visibility is set only when it actually changes.
         */
        private void setupBadge() {
            if (textCartItemCount != null) {
                if (mCartItemCount == 0) {
                    if (textCartItemCount.getVisibility() != View.GONE) {
                        textCartItemCount.setVisibility(View.GONE);
                    }
                } else {
                    textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                    if (textCartItemCount.getVisibility() != View.VISIBLE) {
                        textCartItemCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        TextView tvHome, tvCart, tvAccount, tvAboutUs;
        @Override
        public void onClick(View v) {
            if(v == tvHome) {
                Intent intent = new Intent(SubCategoriesActivity.this,CategoriesActivity.class);
                // CLEAR_TOP brings an existing CategoriesActivity forward and removes activities
                // above it; this screen also finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if(v==tvCart){
                startActivity(new Intent(SubCategoriesActivity.this,OffersActivity.class));

            } else if(v==tvAccount){
                // Logged-in users go to their account screen; everyone else is sent to login
                // first.
                if(db.isLoggedIn()) {
                    startActivity(new Intent(SubCategoriesActivity.this,AccountActivity.class));
                } else {
                    startActivity(new Intent(SubCategoriesActivity.this,LoginActivity.class));
                }

            } else if(v==tvAboutUs){
                startActivity(new Intent(SubCategoriesActivity.this,AboutActivity.class));

            }
        }


        AsyncTask<String,Void,String> getAllCategories_Async;
        class GetAllCategories_Async extends AsyncTask<String,Void,String> {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(SubCategoriesActivity.this);
                dialog.setMessage("Getting all categories");
                dialog.setCanceledOnTouchOutside(false);
                // Cancelling the progress dialog stops the load and also closes this screen, so no
                // empty grid is left behind.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getAllCategories_Async.cancel(true);
                        finish();
                    }
                });
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                return jsonParser.doGetRequest(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dialog.dismiss();

                // A whitespace-only response is trimmed to nothing and reported as no response.
                if(s != null && s.trim().length() > 0) {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        String result = jsonObj.getString("result");
                        // A result other than "true" leaves the grid empty without any message.
                        if (result.equals("true")) {
                            JSONArray jsonArray = jsonObj.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // Each element needs all four keys; a missing key throws
                                // JSONException after earlier elements have already been added.
                                String category_id  = obj.getString("category_id");
                                String sub_category_id = obj.getString("subcategory_id");
                                String category_name = obj.getString("category_name");
                                String category_image = obj.getString("category_image");


                                adapter.add(new SubCategoryItem(category_id,sub_category_id,category_name,category_image));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SubCategoriesActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SubCategoriesActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
