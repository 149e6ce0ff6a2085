/*
 * Shows the admin list of menus for one category and subcategory, fetched from the server, and
 * lets an admin rename a menu or switch it between ACTIVE and INACTIVE. onCreate reads the
 * category ids from the launching Intent, starts GetAllMenus_Async to fill list through adapter,
 * and builds one reusable details dialog. Tapping a row shows that dialog and rebinds its two
 * buttons to the tapped item. Each button starts an AsyncTask whose onPostExecute finds the item
 * in list by the menu_id in the server reply, patches it, redraws the adapter and closes the
 * dialog. All tasks share jsonParser, list, adapter and the dialog views, and their results are
 * applied in onPostExecute on the UI thread.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.AdminMenuAdapter;
import com.pp.rahultransconnect.datamodel.AdminMenuItem;
import com.pp.rahultransconnect.utilities.Config;
import com.pp.rahultransconnect.utilities.ConnectionDetector;
import com.pp.rahultransconnect.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminMenusActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by the load, rename and status tasks; each of them calls doGetRequest from
     * doInBackground, off the UI thread.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Rows behind lvMenus. The click handler reads it by position and the update tasks search it
     * by menu_id, so it has to hold the same items the adapter displays.
     */
    ArrayList<AdminMenuItem> list = new ArrayList<AdminMenuItem>();
    ListView lvMenus;
    AdminMenuAdapter adapter;

    TextView tvAddMenu;
    ConnectionDetector cd;

    /**
     * Kept in a field so the progress dialog's cancel listener can reach the running load and
     * cancel it.
     */
    AsyncTask<String,Void,String> getAllMenus_Async;

    /**
     * Read once from the launching Intent in onCreate. A missing extra gives null, which string
     * concatenation puts into the load URL as the text "null".
     */
    String category_id, category_name,subcategory_id;

    /**
     * Built once in onCreate and reused for every tapped row; a successful update reply dismisses
     * it.
     */
    Dialog menuDetailsDialog;

    EditText etMenuName;
    TextView tvUpdateMenu, tvActivateMenu;
    /**
     * Hold the most recently started update tasks; a new instance is created on every click
     * because an AsyncTask can be executed only once.
     */
    AsyncTask<String,Void,String> updateMenu_Async, updateMenuStatus_Async;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_menus);


        lvMenus = findViewById(R.id.lvMenus);
        tvAddMenu = findViewById(R.id.tvAddMenu);

        adapter = new AdminMenuAdapter(AdminMenusActivity.this, list);
        lvMenus.setAdapter(adapter);

        category_id = getIntent().getStringExtra("category_id");
        subcategory_id = getIntent().getStringExtra("subcategory_id");

        category_name = getIntent().getStringExtra("category_name");

        cd = new ConnectionDetector(this);
        // Without a connection a toast is shown and finish() is called. onCreate still runs to its
        // end, so the dialog and listeners are set up on a closing screen.
        if (cd.isConnectingToInternet()) {
            // For category_id "3" and subcategory_id "7" the query
            // action=get_admin_menus&category_id=3&subcategory_id=7 is appended to Config.get_url.
            String url = Config.get_url+"action=get_admin_menus&category_id="+category_id+"&subcategory_id="+subcategory_id;
            getAllMenus_Async = new GetAllMenus_Async();
            getAllMenus_Async.execute(url);
        } else {
            Toast.makeText(AdminMenusActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        menuDetailsDialog = new Dialog(AdminMenusActivity.this);
        menuDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDetailsDialog.setContentView(R.layout.menu_details_dialog);

        etMenuName = menuDetailsDialog.findViewById(R.id.etMenuName);
        // The dialog layout's ids are used as they stand: tvUpdateSliderStatus acts as the rename
        // button and tvDeleteSlider as the activate toggle.
        tvUpdateMenu = menuDetailsDialog.findViewById(R.id.tvUpdateSliderStatus);
        tvActivateMenu = menuDetailsDialog.findViewById(R.id.tvDeleteSlider);


        // Every tap sets new listeners on both dialog buttons, replacing the earlier ones. The
        // buttons therefore always act on the menuItem captured from the latest tap.
        lvMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AdminMenuItem menuItem = list.get(position);

                menuDetailsDialog.show();
                // Concatenating with "" always gives a String, so a null name is shown as "null".
                etMenuName.setText(""+menuItem.getMenu_name());

                // The toggle label offers the opposite of the current status: an ACTIVE menu shows
                // DE-ACTIVATE, and any other status shows ACTIVATE.
                if (menuItem.getMenu_status().equals("ACTIVE"))
                    tvActivateMenu.setText("DE-ACTIVATE");
                else
                    tvActivateMenu.setText("ACTIVATE");


                tvUpdateMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String menu_name = etMenuName.getText().toString();

                        // A blank or whitespace-only name is rejected before any request is made.
                        // The field is flagged and the dialog stays open.
                        if (menu_name.trim().length()<=0){
                            etMenuName.setError("Enter Menu Name");
                            etMenuName.requestFocus();
                            return;
                        }

                        if(cd.isConnectingToInternet()) {
                            try {
                                // Both the id and the name are URL-encoded; for example, the name
                                // "Veg Thali" is sent as menu_name=Veg+Thali.
                                String url = Config.get_url+"action=update_menu&menu_id="+ URLEncoder.encode(menuItem.getMenu_id(),"utf-8")+"&menu_name="+URLEncoder.encode(menu_name,"utf-8");
                                updateMenu_Async = new UpdateMenu_Async();
                                updateMenu_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(AdminMenusActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                tvActivateMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The requested status is the opposite of the current one: ACTIVE becomes
                        // INACTIVE, and anything else becomes ACTIVE. The item itself changes only
                        // once the server's reply is applied.
                        if (menuItem.getMenu_status().equals("ACTIVE")){
                            try {
                                String url = Config.get_url+"action=update_menu_status&menu_id="+ URLEncoder.encode(menuItem.getMenu_id(),"utf-8")+"&menu_status="+ URLEncoder.encode("INACTIVE","utf-8");
                                updateMenuStatus_Async = new UpdateMenuStatus_Async();
                                updateMenuStatus_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String url = Config.get_url+"action=update_menu_status&menu_id="+ URLEncoder.encode(menuItem.getMenu_id(),"utf-8")+"&menu_status="+ URLEncoder.encode("ACTIVE","utf-8");
                                updateMenuStatus_Async = new UpdateMenuStatus_Async();
                                updateMenuStatus_Async.execute(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }
        });


        tvAddMenu.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the add button is routed here. The add screen is started without a request code, so
        // nothing it creates is merged into this list.
        if (v == tvAddMenu) {
            startActivity(new Intent(AdminMenusActivity.this, AddMenuActivity.class));
        }
    }

    /**
     * Fetches the menus once at creation and appends each one to the adapter, without clearing
     * rows already present.
     */
    class GetAllMenus_Async extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AdminMenusActivity.this);
            dialog.setMessage("Getting all menus");
            dialog.setCanceledOnTouchOutside(false);
            // Outside touches are disabled, so only a cancel such as Back gets here. It cancels
            // the request and closes the screen, since nothing can be shown without the list.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getAllMenus_Async.cancel(true);
                    AdminMenusActivity.this.finish();
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the response body, which may be null, is handed to
            // onPostExecute.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // A null or whitespace-only body counts as no response. A body that is not JSON, or
            // that lacks result, data or any row field, throws JSONException and shows the
            // invalid-response toast.
            if (s != null && s.trim().length() > 0) {
               try {
                    JSONObject object = new JSONObject(s);
                    // Any result other than "true" is passed over silently and leaves the list
                    // empty.
                    if (object.getString("result").equals("true")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i=0;i<array.length();i++){
                            JSONObject obj = array.getJSONObject(i);
                            String menu_id = obj.getString("menu_id");
                            String menu_name = obj.getString("menu_name");
                            String menu_status = obj.getString("menu_status");
                            // Rows are added as they are parsed, so a JSONException partway
                            // through keeps the rows added before it.
                            adapter.add(new AdminMenuItem(menu_id,menu_name,menu_status));
                        }
                    }
               } catch (JSONException e) {
                   e.printStackTrace();
                   Toast.makeText(AdminMenusActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
               }
            } else {
                Toast.makeText(AdminMenusActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a rename request. The server reply, not the typed text, supplies the id and name that
     * are written back into list.
     */
    class UpdateMenu_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("result").equals("true")) {
                        String menu_id  = object.getString("menu_id");
                        String menu_name  = object.getString("menu_name");

                        // Only the first item with the returned menu_id is renamed. If no id
                        // matches, the adapter is still redrawn and the success toast still
                        // appears.
                        for (int i=0;i<list.size();i++){
                            AdminMenuItem menuItem = list.get(i);
                            if (menuItem.getMenu_id().equals(menu_id)) {
                                menuItem.setMenu_name(""+menu_name);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        Toast.makeText(AdminMenusActivity.this, "Menu successfully updated", Toast.LENGTH_SHORT).show();
                        menuDetailsDialog.dismiss();
                    } else {
                        Toast.makeText(AdminMenusActivity.this, "Failed to update menu", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: no toast is shown and the dialog stays
                    // open.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminMenusActivity.this, "No response from server, Please check your internet", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Follows the same flow as UpdateMenu_Async but patches menu_status. The next tap on that row
     * then shows the toggle label for the new status.
     */
    class UpdateMenuStatus_Async extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null && s.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("result").equals("true")) {
                        String menu_id  = object.getString("menu_id");
                        String menu_status  = object.getString("menu_status");

                        // The loop stops at the first match, so at most one item is updated even
                        // if ids repeat.
                        for (int i=0;i<list.size();i++){
                            AdminMenuItem menuItem = list.get(i);
                            if (menuItem.getMenu_id().equals(menu_id)) {
                                menuItem.setMenu_status(""+menu_status);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        Toast.makeText(AdminMenusActivity.this, "Menu successfully updated", Toast.LENGTH_SHORT).show();
                        menuDetailsDialog.dismiss();
                    } else {
                        Toast.makeText(AdminMenusActivity.this, "Failed to update menu", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // As with the rename task, a malformed reply is only logged and the dialog
                    // stays open.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AdminMenusActivity.this, "No response from server, Please check your internet", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
