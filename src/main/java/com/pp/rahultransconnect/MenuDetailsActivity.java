package com.pp.rahultransconnect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.MenuAdapter;
import com.pp.rahultransconnect.datamodel.MenuItem;
import com.pp.rahultransconnect.utilities.DBHelper;

import java.util.ArrayList;

/**
 * One menu, passed in the extras by a trending row of the home screen. It is shown through
 * MenuAdapter as a one-item list, so adding, changing and removing follow the same cart rules.
 */
public class MenuDetailsActivity extends AppCompatActivity {

    ListView lvMenus;
    MenuAdapter adapter;
    ArrayList<MenuItem> list = new ArrayList<>();
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_details);

        lvMenus = findViewById(R.id.lvMenus);
        db = new DBHelper(this);

        Intent intent = getIntent();
        String menu_id = intent.getStringExtra("menu_id");
        String menu_name = intent.getStringExtra("menu_name");

        setTitle(menu_name);

        // Quantity defaults to "0" for a menu not yet in the local cart.
        String qty_in_cart = "0";
        if (db.existInCart("" + menu_id)) {
            qty_in_cart = db.getQty("" + menu_id);
        }

        list.add(new MenuItem(menu_id, intent.getStringExtra("category_id"), menu_name,
                intent.getStringExtra("menu_mrp"), intent.getStringExtra("menu_price"), qty_in_cart,
                intent.getStringExtra("menu_unit"), intent.getStringExtra("menu_image"),
                intent.getStringExtra("menu_details")));

        adapter = new MenuAdapter(this, list);
        lvMenus.setAdapter(adapter);
    }
}
