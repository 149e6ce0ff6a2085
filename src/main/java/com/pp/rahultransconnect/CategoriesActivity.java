/*
 * Acts as the home screen. It fetches categories, slider images and trending menus from the server
 * in three parallel background requests and fills a grid, a ViewFlipper and a horizontal strip
 * with the results. Tapping a category, typing a search or tapping a trending menu opens the
 * matching screen with ids and fields passed as intent extras. The action-bar cart badge shows the
 * local cart row count, refreshed in onResume. For a logged-in user, the Firebase messaging token
 * is posted to the server together with the stored client id.
 */
package com.pp.rahultransconnect;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pp.rahultransconnect.adapters.CategoryAdapter;
import com.pp.rahultransconnect.datamodel.CategoryItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.DBHelper;
import com.pp.rahultransconnect.utilities.ImageLoader;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = CategoriesActivity.class.getSimpleName();

    ViewFlipper vfSlider;
    TextView tvHome, tvCart, tvAccount, tvAboutUs;
    TextView tvViewAll;
    EditText etSearch;
    GridView gvCategories;
    LinearLayout llTrendingMenus;

    CategoryAdapter adapter;

    ImageLoader loader;

    JSONParser jsonParser = new JSONParser();

    ArrayList<CategoryItem> list = new ArrayList<>();

    ConnectionDetector cd;

    /**
     * The three tasks are kept as fields so a progress dialog's cancel listener and onDestroy can
     * cancel them.
     */
    AsyncTask<String, Void, String> getAllCategories_Async, getAllSliders_Async, getTrendingMenus_Async;

    /**
     * The starting value 200 is replaced by the display's pixel width near the end of onCreate.
     */
    int screenWidth = 200;
    DBHelper db;

    /**
     * Cart row count from the local database. It is refreshed in onResume and rendered by
     * setupBadge.
     */
    int mCartItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        vfSlider = findViewById(R.id.vfSlider);
        tvHome = findViewById(R.id.tvHome);
        tvCart = findViewById(R.id.tvCart);
        tvAccount = findViewById(R.id.tvAccount);
        tvAboutUs = findViewById(R.id.tvAboutUs);

        tvHome.setOnClickListener(this);
        tvCart.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);

        tvViewAll = findViewById(R.id.tvViewAll);
        tvViewAll.setOnClickListener(this);

        etSearch = findViewById(R.id.etSearch);

        gvCategories = findViewById(R.id.gvCategories);
        llTrendingMenus = findViewById(R.id.llTrendingMenus);

        // The grid click handler reads list by position, so list order must match what the grid
        // shows.
        adapter = new CategoryAdapter(CategoriesActivity.this, list);

        gvCategories.setAdapter(adapter);


        // A single loader fetches both the slider images and the trending-menu images.
        loader = new ImageLoader(CategoriesActivity.this);

        db = new DBHelper(CategoriesActivity.this);
        cd = new ConnectionDetector(CategoriesActivity.this);

        // The requests start only when a connection is found. Otherwise the screen closes, but
        // finish() does not return, so the rest of onCreate still runs.
        if(cd.isConnectingToInternet())
        {
            // Each request picks a server action through the query parameter appended to
            // Config.get_url.
            String url = Config.get_url + "action=get_all_categories";
            getAllCategories_Async = new GetAllCategories_Async();
            getAllCategories_Async.execute(url);

            String url2 = Config.get_url + "action=get_all_sliders";
            getAllSliders_Async = new GetAllSliders_Async();
            getAllSliders_Async.execute(url2);

            String url3 = Config.get_url + "action=get_all_trending_menus";
            getTrendingMenus_Async = new GetTrendingMenus_Async();
            getTrendingMenus_Async.execute(url3);
        }
        else
        {
            Toast.makeText(CategoriesActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            finish();
        }

        gvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped category's id is the only extra passed to the sub-category screen.
                CategoryItem item = list.get(position);

                Intent intent = new Intent(CategoriesActivity.this, SubCategoriesActivity.class);
                intent.putExtra("category_id", item.getCategory_id());
                startActivity(intent);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is handled. Returning false for other actions
                // leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String search_query = etSearch.getText().toString();

                    Intent intent = new Intent(CategoriesActivity.this, SearchMenuActivity.class);
                    intent.putExtra("search_query", search_query + "");
                    startActivity(intent);
                    // The home screen closes after a search, so going back from search results
                    // does not return here.
                    finish();

                    return true;
                }

                return false;
            }
        });

        // Runtime permission checks apply only from API 23. If either storage permission is
        // missing, both are requested together with request code 100.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(CategoriesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(CategoriesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
            {
                ActivityCompat.requestPermissions(CategoriesActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        }

        // The default display's metrics supply the pixel width stored in screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        screenWidth = dm.widthPixels;

        // The token is sent only when logged in, because the request carries the client id stored
        // by DBHelper.
        if(db.isLoggedIn())
            displayFirebaseRegId();
    }

    /**
     * Enables Firebase messaging auto-init and asks asynchronously for the instance ID. On failure
     * it logs the exception and stops. On success it posts action "update_gcm" with the client id
     * and the token to Config.post_url on a background thread. The server's reply is returned from
     * doInBackground but nothing reads it, because there is no onPostExecute.
     */
    private void displayFirebaseRegId() {

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {
                    Log.e("Token", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                final String token = task.getResult().getToken();

                new AsyncTask<String, Void, String>()
                {

                    @Override
                    protected String doInBackground(String... params) {

                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("action", "update_gcm");
                        hashMap.put("client_id", new DBHelper(getApplicationContext()).getId());
                        hashMap.put("gcm_id", token);

                        JSONParser jsonParser = new JSONParser();

                        return jsonParser.doPostRequest(Config.post_url, hashMap);
                    }
                }.execute();
            }
        });
    }

    /**
     * Loads categories behind a modal dialog. The expected JSON has a "result" of "true" and a
     * "data" array of objects, each with category_id, category_name and category_image.
     */
    class GetAllCategories_Async extends AsyncTask<String, Void, String>
    {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CategoriesActivity.this);
            dialog.setMessage("Getting all categories");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with the back button, cancels this task and
            // closes the whole screen. Touching outside the dialog does not cancel it.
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before parsing, so it closes even when the reply is empty or
            // malformed.
            dialog.dismiss();

            // A null or whitespace-only reply counts as no response and produces a toast.
            if(result != null && result.trim().length() > 0)
            {
                try
                {
                    JSONObject jObj = new JSONObject(result);
                    // Any "result" value other than the exact string "true" adds nothing and shows
                    // no message.
                    if(jObj.getString("result").equals("true"))
                    {
                        JSONArray jArray = jObj.getJSONArray("data");

                        for(int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jCategory = jArray.getJSONObject(i);

                            // A missing key makes getString throw JSONException, which ends the
                            // loop. Categories added before that point stay in the grid.
                            String category_id = jCategory.getString("category_id");
                            String category_name = jCategory.getString("category_name");
                            String category_image = jCategory.getString("category_image");

                            adapter.add(new CategoryItem(category_id, category_name, category_image));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(CategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Loads slider images without a progress dialog. Each active entry becomes one page of the
     * ViewFlipper.
     */
    class GetAllSliders_Async extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null && result.trim().length() > 0)
            {
                try
                {
                    JSONObject jObj = new JSONObject(result);
                    if(jObj.getString("result").equals("true"))
                    {
                        JSONArray jArray = jObj.getJSONArray("data");

                        for(int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jSlider = jArray.getJSONObject(i);
                            // The status match is exact and case-sensitive, so only "ACTIVE"
                            // entries are shown.
                            if (!jSlider.getString("slider_status").equals("ACTIVE"))
                                continue;

                            String slider_image = jSlider.getString("slider_image");

                            View view = getLayoutInflater().inflate(R.layout.dashboard_advert_item_layout, null);

                            ImageView ivAdvertImage = view.findViewById(R.id.ivAdvertImage);

                            // Image addresses are built by appending the server's file name to
                            // Config.media_url.
                            loader.DisplayImage(Config.media_url + slider_image, ivAdvertImage);

                            vfSlider.addView(view);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(CategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Loads trending menus behind a cancellable dialog, as the category task does. Each menu is
     * inflated into its own card and appended to llTrendingMenus in server order.
     */
    class GetTrendingMenus_Async extends AsyncTask<String, Void, String>
    {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CategoriesActivity.this);
            dialog.setMessage("Getting trending menus");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getTrendingMenus_Async.cancel(true);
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            if(result != null && result.trim().length() > 0)
            {
                try
                {
                    JSONObject jObj = new JSONObject(result);
                    if(jObj.getString("result").equals("true"))
                    {
                        JSONArray jArray = jObj.getJSONArray("data");

                        for(int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jMenu = jArray.getJSONObject(i);

                            String menu_id = jMenu.getString("menu_id");
                            String menu_category_id = jMenu.getString("menu_category_id");
                            String menu_name = jMenu.getString("menu_name");
                            String menu_image = jMenu.getString("menu_image");
                            String menu_mrp = jMenu.getString("menu_mrp");
                            String menu_price = jMenu.getString("menu_price");

                            // This field is read from the server key "unit_name", not a menu_
                            // prefixed key.
                            String menu_unit = jMenu.getString("unit_name");
                            String menu_details = jMenu.getString("menu_details");

                            // The item starts with quantity "0", and that value is what tvMenuQty
                            // displays.
                            final com.pp.rahultransconnect.datamodel.MenuItem mi = new com.pp.rahultransconnect.datamodel.MenuItem(menu_id, menu_category_id, menu_name, menu_mrp, menu_price, "0", menu_unit, menu_image, menu_details);

                            View view = getLayoutInflater().inflate(R.layout.menu_item_layout1, null);

                            TextView tvMenuName = view.findViewById(R.id.tvMenuName);
                            TextView tvMenuPrice = view.findViewById(R.id.tvMenuPrice);
                            TextView tvOldMenuPrice = view.findViewById(R.id.tvOldMenuPrice);
                            Spinner spMenuPrices = view.findViewById(R.id.spMenuPrices);
                            TextView tvMenuQty = view.findViewById(R.id.tvMenuQty);

                            TextView tvAddQty = view.findViewById(R.id.tvAddQty);
                            TextView tvMinusQty = view.findViewById(R.id.tvMinusQty);

                            ImageView ivMenuImage = view.findViewById(R.id.ivMenuImage);

                            tvMenuName.setText(mi.getMenu_name() + "");
                            tvMenuPrice.setText(mi.getMenu_price() + "/-");


                            tvMenuQty.setText(mi.getMenu_qty() + "");

                            loader.DisplayImage(Config.media_url + mi.getMenu_image(), ivMenuImage);

                            // The card's click opens the details screen with the menu fields as
                            // extras. It reads the final mi captured for this card, so each card
                            // opens its own menu.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(CategoriesActivity.this, MenuDetailsActivity.class);
                                    intent.putExtra("menu_id", mi.getMenu_id());
                                    intent.putExtra("category_id", mi.getMenu_category_id());
                                    intent.putExtra("menu_name", mi.getMenu_name());
                                    intent.putExtra("menu_price", mi.getMenu_price());
                                    intent.putExtra("menu_mrp", mi.getMenu_mrp());
                                    intent.putExtra("menu_unit", mi.getMenu_unit());
                                    intent.putExtra("menu_image", mi.getMenu_image());
                                    intent.putExtra("menu_details", mi.getMenu_details());
                                    startActivity(intent);
                                }
                            });

                            llTrendingMenus.addView(view);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(CategoriesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Inflates the menu and takes the badge TextView from the cart item's action view. The action
     * view's own click is forwarded to onOptionsItemSelected so that tapping it follows the same
     * path as selecting the menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.cart);

        View actionView = MenuItemCompat.getActionView(menuItem);
        // textCartItemCount is null until this runs. setupBadge is called both here and in
        // onResume, so whichever runs later shows the current count.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);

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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Items other than the cart go to the default handling.
        if (id != R.id.cart) {
            return super.onOptionsItemSelected(item);
        }

        startActivity(new Intent(CategoriesActivity.this, CartActivity.class));

        return true;
    }

    TextView textCartItemCount;

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume creates a new DBHelper and counts the cart rows. The cursor is closed as
        // soon as the count is taken.
        db = new DBHelper(CategoriesActivity.this);
        Cursor cartCursor = db.getCartDetails();
        mCartItemCount = cartCursor.getCount();
        cartCursor.close();

        setupBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads still running are cancelled, so their replies never reach the closed screen.
        if(getAllCategories_Async != null) getAllCategories_Async.cancel(true);
        if(getAllSliders_Async != null) getAllSliders_Async.cancel(true);
        if(getTrendingMenus_Async != null) getTrendingMenus_Async.cancel(true);
    }

    /**
     * Does nothing until the badge view exists. A count of 0 hides the badge, and any other count
     * is shown capped at 99, so 150 rows display "99". Visibility is changed only when it differs
     * from the current state.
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

    /**
     * The home tab does nothing, since this is already the home screen. The tab named tvCart opens
     * OffersActivity. The account tab opens the account or login screen depending on login state,
     * and the other two tabs open the about and all-trending screens.
     */
    @Override
    public void onClick(View v) {
        if(v == tvHome)
        {
        }
        else if(v == tvCart)
        {
            startActivity(new Intent(CategoriesActivity.this, OffersActivity.class));
        }
        else if(v == tvAccount)
        {
            if(db.isLoggedIn())
            {
                startActivity(new Intent(CategoriesActivity.this, AccountActivity.class));
            }
            else
                startActivity(new Intent(CategoriesActivity.this, LoginActivity.class));
        }
        else if(v == tvAboutUs)
            startActivity(new Intent(CategoriesActivity.this, AboutActivity.class));
        else if(v == tvViewAll)
            startActivity(new Intent(CategoriesActivity.this, TrendingMenusActivity.class));

    }
}
