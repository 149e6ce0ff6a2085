/*
 * Shows a grid of menus fetched from the server and keeps a cart badge in the action bar in step
 * with the local cart database. onCreate builds the views, checks the connection and starts
 * GetAllMenus_Async on the URL from menusUrl(). The task's onPostExecute parses the JSON reply,
 * looks up each menu's cart quantity in DBHelper, and appends MenuItems through the adapter to the
 * shared list. The badge count is read in onResume, but the badge view only exists once
 * onCreateOptionsMenu has run, so setupBadge is called from both and skips its work while the view
 * is null. The bottom tabs and the search field lead to other activities.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pp.rahultransconnect.adapters.MenuAdapter;
import com.pp.rahultransconnect.datamodel.MenuItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingMenusActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvHome, tvCart, tvAccount, tvAboutUs;
    EditText etSearch;

    GridView lvMenus;
    MenuAdapter adapter;

    JSONParser jsonParser = new JSONParser();
    /**
     * Backing list of the adapter; adapter.add in onPostExecute appends to it and refreshes the
     * grid.
     */
    ArrayList<MenuItem> list = new ArrayList<>();
    ConnectionDetector cd;
    /**
     * Held in a field so the progress dialog's cancel listener can reach and cancel the running
     * task.
     */
    AsyncTask<String, Void, String> getAllMenus_Async;

    String category_id, subcategory_id;

    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menus);



        tvHome = findViewById(R.id.tvHome);
        tvCart = findViewById(R.id.tvCart);
        tvAccount = findViewById(R.id.tvAccount);
        tvAboutUs = findViewById(R.id.tvAboutUs);

        tvHome.setOnClickListener(this);
        tvCart.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);

        etSearch = findViewById(R.id.etSearch);

        lvMenus = findViewById(R.id.lvMenus);


        // The adapter is attached while the list is still empty, so rows appear as the task adds
        // them.
        adapter = new MenuAdapter(this, list);
        lvMenus.setAdapter(adapter);

        cd = new ConnectionDetector(this);
        db = new DBHelper(this);


        // Calling finish() does not return from onCreate, so the search listener and permission
        // request below still run when offline.
        if (cd.isConnectingToInternet()) {

            String url = menusUrl();

            // A new task instance is made each time because an AsyncTask can be executed only
            // once.
            getAllMenus_Async = new GetAllMenus_Async();
            getAllMenus_Async.execute(url);

        } else {
            Toast.makeText(TrendingMenusActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for other actions leaves them
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String search_query = etSearch.getText().toString();

                    Intent searchIntent = new Intent(TrendingMenusActivity.this, SearchMenuActivity.class);
                    searchIntent.putExtra("search_query", "" + search_query);
                    startActivity(searchIntent);

                    // This screen is closed after the search screen is opened, so going back does
                    // not return here.
                    finish();

                    return true;
                }
                return false;
            }
        });

        // Runtime permissions exist only from API 23, so older devices skip the request. The
        // request uses code 100, and the menu fetch above goes ahead without waiting for the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        100);

            }
        }
    }

    // Subclasses ask for other lists of menus by overriding this request.
    String menusUrl() { return Config.get_url + "action=get_all_trending_menus"; }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The cart item uses a custom action view, and clicks on such a view do not reach
        // onOptionsItemSelected by themselves.
        final android.view.MenuItem menuItem = menu.findItem(R.id.cart);

        View actionView = MenuItemCompat.getActionView(menuItem);
        // Until this assignment textCartItemCount is null, which is why setupBadge checks for
        // null.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

        // onResume may already have read the count before the menu existed, so the badge is drawn
        // here with that value.
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click on the custom view so the cart is opened by the same code as
                // a normal menu selection.
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    /**
     * Number of rows the cart cursor returned at the last onResume; setupBadge shows it.
     */
    int mCartItemCount = 0;
    TextView textCartItemCount;

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.cart) {

            Intent cartIntent = new Intent(this, CartActivity.class);
            startActivity(cartIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh helper on each resume replaces the one made in onCreate, which onClick also
        // uses.
        db = new DBHelper(this);

        Cursor cursor = db.getCartDetails();
        // The badge shows the cursor's row count. The cursor is closed at once because only its
        // count is needed.
        mCartItemCount = cursor.getCount();
        cursor.close();
        setupBadge();
    }

    private void setupBadge() {

        if (textCartItemCount != null) {
            // Zero hides the badge. Otherwise the value is capped for display, so 120 rows show as
            // "99" and 7 shows as "7".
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

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the four tab fields wired in onCreate.
        if (v == tvHome) {
            Intent homeIntent = new Intent(this, CategoriesActivity.class);
            // CLEAR_TOP removes the activities above an existing CategoriesActivity in the task,
            // and finish() closes this one as well.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);

            finish();
        } else if (v == tvCart) {
            // The tvCart tab opens OffersActivity; the cart itself is reached from the action bar
            // item.
            Intent cartIntent = new Intent(this, OffersActivity.class);
            startActivity(cartIntent);
        } else if (v == tvAccount) {
            // The stored login state decides whether the account screen or the login screen opens.
            if (db.isLoggedIn()) {
                Intent accountIntent = new Intent(this, AccountActivity.class);
                startActivity(accountIntent);
            } else {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            }
        } else if (v == tvAboutUs) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        }
    }

    /**
     * Fetches the menu list off the main thread. The progress dialog blocks the screen until the
     * reply is handled or the user cancels.
     */
    class GetAllMenus_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(TrendingMenusActivity.this);
            dialog.setMessage("Getting all menus");
            // Only touches outside the dialog are ignored; the back key still cancels it and fires
            // the listener below.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the request in progress, and once cancelled
                    // onPostExecute is not called, so the screen is closed instead.
                    getAllMenus_Async.cancel(true);
                    finish();
                }
            });


            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs on a worker thread and uses only the first URL passed to execute; the reply
            // string may be null.
            return jsonParser.doGetRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            dialog.dismiss();

            // A null or blank reply is treated as no connection; anything else must parse as a
            // JSON object.
            if (response != null && response.trim().length() > 0) {

                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");

                    // The result flag is compared as the string "true"; any other value adds
                    // nothing and shows no message.
                    if (result.equals("true")) {
                        JSONArray data_array = object.getJSONArray("data");

                        // getString throws JSONException when a key is missing, which stops the
                        // loop; entries added before the bad one stay in the grid.
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject data_object = data_array.getJSONObject(i);

                            String menu_id = data_object.getString("menu_id");
                            String menu_category_id = data_object.getString("menu_category_id");
                            String menu_name = data_object.getString("menu_name");
                            String menu_image = data_object.getString("menu_image");
                            String menu_mrp = data_object.getString("menu_mrp");
                            String menu_price = data_object.getString("menu_price");
                            String unit_name = data_object.getString("unit_name");
                            String menu_details = data_object.getString("menu_details");

                            // Menus not in the cart start at "0"; otherwise the stored quantity is
                            // shown so the grid matches the cart.
                            String qty_in_cart = "0";
                            if (db.existInCart(""+menu_id)) {
                                qty_in_cart = db.getQty(""+menu_id);
                            }

                            adapter.add(new MenuItem(menu_id, menu_category_id, menu_name, menu_mrp, menu_price, qty_in_cart, unit_name, menu_image, menu_details));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TrendingMenusActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(TrendingMenusActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
