/*
 * Shows the cart stored in the local database as a list with an item count and a price total, and
 * sends the user on to checkout, login or the category screen. The rows are read from
 * DBHelper.getCartDetails() once in onCreate and again in updateCart, which rebuilds the list and
 * totals the same way. If the cart has no rows, either path shows a toast and closes the screen.
 */
package com.pp.rahultransconnect;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.adapters.CartMenuAdapter;
import com.pp.rahultransconnect.datamodel.CartMenuItem;
import com.pp.rahultransconnect.utilities.DBHelper;

import java.util.ArrayList;

public class CartActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvAddMenu, tvTotalItems, tvTotalPrice;
    Button btnProceed;

    ListView lvMenus;
    CartMenuAdapter adapter;

    DBHelper db;

    /**
     * This list is the one handed to the adapter, and the proceed check in onClick reads its size.
     */
    ArrayList<CartMenuItem> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        tvAddMenu = findViewById(R.id.tvAddMenu);
        tvTotalItems = findViewById(R.id.tvTotalItems);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);

        btnProceed = findViewById(R.id.btnProceed);

        lvMenus = findViewById(R.id.lvMenus);

        adapter = new CartMenuAdapter(CartActivity.this, list);

        lvMenus.setAdapter(adapter);

        // Running total of quantity times unit price across all cart rows.
        double total = 0;

        db = new DBHelper(CartActivity.this);
        // The cursor stays open until its row count has been read for tvTotalItems, and it is
        // closed just after that.
        Cursor c = db.getCartDetails();

        if(c.moveToFirst()) {
            do{
                String product_id = c.getString(c.getColumnIndex("product_id"));
                String product_name = c.getString(c.getColumnIndex("product_name"));
                String product_qty = c.getString(c.getColumnIndex("product_qty"));
                String product_mrp = c.getString(c.getColumnIndex("product_mrp"));
                String product_price = c.getString(c.getColumnIndex("product_price"));
                String product_unit = c.getString(c.getColumnIndex("product_unit"));
                String product_image = c.getString(c.getColumnIndex("product_image"));

                adapter.add(new CartMenuItem(product_id, product_name, product_mrp, product_price, product_qty, product_unit, product_image));

                // Quantity must be whole-number text and price must be decimal text. A value such
                // as "1.5" for quantity makes parseInt throw NumberFormatException, which ends
                // onCreate with an exception.
                int qty = Integer.parseInt(product_qty);
                double price = Double.parseDouble(product_price);

                total += (qty * price);
            }while (c.moveToNext());
        }
        else
        {
            Toast.makeText(CartActivity.this, "Cart is empty", Toast.LENGTH_SHORT).show();
            // finish() does not return early, so the count and total below are still set, to "0"
            // and "0.0/-".
            finish();
        }
        // This shows the number of distinct rows, not the sum of quantities. For example, rows
        // with qty 3 and qty 1 show "2".
        tvTotalItems.setText(c.getCount() + "");
        c.close();
        // Rounds to two decimals. For example, qty 3 at price 33.333 gives 99.999, times 100 is
        // 9999.9, which rounds to 10000, and dividing by 100d shows "100.0/-".
        tvTotalPrice.setText((Math.round(total * 100)/100d) + "/-");

        tvAddMenu.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
    }

    /**
     * Re-reads the cart from the same DBHelper and recomputes count and total. The adapter is
     * cleared first so rows are not added twice.
     */
    public void updateCart()
    {
        double total = 0;
        Cursor c = db.getCartDetails();

        adapter.clear();

        if(c.moveToFirst()) {
            do{
                String product_id = c.getString(c.getColumnIndex("product_id"));
                String product_name = c.getString(c.getColumnIndex("product_name"));
                String product_qty = c.getString(c.getColumnIndex("product_qty"));
                String product_mrp = c.getString(c.getColumnIndex("product_mrp"));
                String product_price = c.getString(c.getColumnIndex("product_price"));
                String product_unit = c.getString(c.getColumnIndex("product_unit"));
                String product_image = c.getString(c.getColumnIndex("product_image"));

                adapter.add(new CartMenuItem(product_id, product_name, product_mrp, product_price, product_qty, product_unit, product_image));

                int qty = Integer.parseInt(product_qty);
                double price = Double.parseDouble(product_price);

                total += (qty * price);
            }while (c.moveToNext());
        }
        else
        {
            Toast.makeText(CartActivity.this, "Cart is empty", Toast.LENGTH_SHORT).show();
            finish();
        }
        tvTotalItems.setText(c.getCount() + "");
        c.close();
        tvTotalPrice.setText((Math.round(total * 100)/100d) + "/-");
    }

    @Override
    public void onClick(View v) {
        if(v == tvAddMenu)
        {
            startActivity(new Intent(CartActivity.this, CategoriesActivity.class));
            finish();
        }
        else if(v == btnProceed)
        {
            // Checkout opens only for a logged-in user with at least one row in the list. In every
            // other case the login screen opens instead.
            if(db.isLoggedIn() && list.size() > 0)
            {
                startActivity(new Intent(CartActivity.this, CheckoutActivity.class));
            }
            else
            {
                startActivity(new Intent(CartActivity.this, LoginActivity.class));
                // On the login path the cart screen closes. On the checkout path it stays open
                // underneath.
                finish();
            }
        }
    }
}
