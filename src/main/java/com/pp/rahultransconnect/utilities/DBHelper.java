/*
 * Keeps the cart and the logged-in client in one local SQLite file. Client getters read the first
 * client row through getClientValue and return null when none is stored, so a null type or id
 * means nobody is logged in. Cart writes are keyed by product_id: insertIntoCart replaces any row
 * for that id, and updateCart and removeFromCart touch only that row. Every value, quantities and
 * prices included, is stored as text.
 */
package com.pp.rahultransconnect.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database with two tables: cart holds the products added to the cart, client holds the
 * logged-in client (at most one row). Every value goes in as a parameter, never into the SQL text.
 */
public class DBHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "shop.db";
    /**
     * Raising this runs onUpgrade on existing installs. Lowering it below an installed version
     * makes opening fail, since onDowngrade is not overridden.
     */
    static final int DATABASE_VERSION = 1;

    static final String TABLE_CART = "cart";
    static final String TABLE_CLIENT = "client";

    /**
     * Constructing the helper doesn't open the file; the first getReadableDatabase or
     * getWritableDatabase call creates it and runs onCreate.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows one row per product, which is what lets insertIntoCart replace
        // rather than duplicate. Quantities and prices are TEXT, so SQL compares them as strings:
        // "10" sorts before "9".
        db.execSQL("CREATE TABLE " + TABLE_CART + " ("
                + "product_id TEXT PRIMARY KEY, "
                + "product_name TEXT, "
                + "product_qty TEXT, "
                + "product_unit TEXT, "
                + "product_mrp TEXT, "
                + "product_price TEXT, "
                + "product_image TEXT, "
                + "product_details TEXT)");
        // No key here; the table holds one row only because login deletes before inserting.
        db.execSQL("CREATE TABLE " + TABLE_CLIENT + " ("
                + "client_id TEXT, "
                + "client_name TEXT, "
                + "client_mobile TEXT, "
                + "client_email TEXT, "
                + "client_password TEXT, "
                + "client_address TEXT, "
                + "client_area_name TEXT, "
                + "client_pincode TEXT, "
                + "client_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables logs the user out and empties the cart; onCreate then rebuilds them
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT);
        onCreate(db);
    }

    // ---------------- client ----------------

    /**
     * Stores the client that just logged in, replacing any client stored before.
     */
    public void login(String client_id, String client_name, String client_mobile, String client_email, String client_password,
                      String client_address, String client_area_name, String client_pincode, String client_type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("client_id", client_id);
        values.put("client_name", client_name);
        values.put("client_mobile", client_mobile);
        values.put("client_email", client_email);
        values.put("client_password", client_password);
        values.put("client_address", client_address);
        values.put("client_area_name", client_area_name);
        values.put("client_pincode", client_pincode);
        values.put("client_type", client_type);
        // If anything in the try throws before setTransactionSuccessful, endTransaction rolls back
        // the delete too, so the previous client row comes back.
        db.beginTransaction();
        try {
            db.delete(TABLE_CLIENT, null, null);
            db.insert(TABLE_CLIENT, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateProfile(String client_name, String client_email, String client_address, String client_area_name, String client_pincode) {
        ContentValues values = new ContentValues();
        values.put("client_name", client_name);
        values.put("client_email", client_email);
        values.put("client_address", client_address);
        values.put("client_area_name", client_area_name);
        values.put("client_pincode", client_pincode);
        // With no where clause, the update hits every client row, which is the single stored one;
        // with none stored, it does nothing. Id, mobile, password and type keep their values.
        getWritableDatabase().update(TABLE_CLIENT, values, null, null);
    }

    public void updatePassword(String password) {
        ContentValues values = new ContentValues();
        values.put("client_password", password);
        // Like updateProfile, this changes every client row and silently does nothing when nobody
        // is logged in.
        getWritableDatabase().update(TABLE_CLIENT, values, null, null);
    }

    public boolean isLoggedIn() {
        Cursor c = getReadableDatabase().rawQuery("SELECT client_id FROM " + TABLE_CLIENT, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * "ADMIN" or "CUSTOMER"; null when nobody is logged in.
     */
    public String getType() {
        return getClientValue("client_type");
    }

    public String getId() {
        return getClientValue("client_id");
    }

    public String getPincode() {
        return getClientValue("client_pincode");
    }

    /**
     * One column of the stored client, or null when nobody is logged in. Only the fixed column
     * names above reach the SQL text.
     */
    String getClientValue(String column) {
        // There is no ORDER BY, so the row is whichever SQLite returns first. Login keeps at most
        // one row, so that is the current client.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + column + " FROM " + TABLE_CLIENT + " LIMIT 1", null);
        try {
            if (c.moveToFirst()) {
                // A stored NULL in that column also comes back as null, the same as when nobody is
                // logged in.
                return c.getString(0);
            }
            return null;
        } finally {
            c.close();
        }
    }

    public Cursor getProfile() {
        // The caller owns the cursor and must close it; columns come in CREATE TABLE order.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CLIENT, null);
    }

    public void logout() {
        // Clears only the client table; cart rows stay on the device after logout.
        getWritableDatabase().delete(TABLE_CLIENT, null, null);
    }

    // ---------------- cart ----------------

    public Cursor getCartDetails() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CART, null);
    }

    public boolean existInCart(String product_id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT product_id FROM " + TABLE_CART + " WHERE product_id = ?",
                new String[]{product_id});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * The quantity in the cart, or "0" when the product is not in the cart.
     */
    public String getQty(String product_id) {
        Cursor c = getReadableDatabase().rawQuery("SELECT product_qty FROM " + TABLE_CART + " WHERE product_id = ?",
                new String[]{product_id});
        try {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
            return "0";
        } finally {
            c.close();
        }
    }

    public void insertIntoCart(String product_id, String product_name, String product_qty, String product_unit, String product_mrp,
                               String product_price, String product_image, String product_details) {
        ContentValues values = new ContentValues();
        values.put("product_id", product_id);
        values.put("product_name", product_name);
        values.put("product_qty", product_qty);
        values.put("product_unit", product_unit);
        values.put("product_mrp", product_mrp);
        values.put("product_price", product_price);
        values.put("product_image", product_image);
        values.put("product_details", product_details);
        // CONFLICT_REPLACE deletes the existing row for this product_id and inserts the new one,
        // so every column takes the new values. Adding a product already at qty "2" with qty "1"
        // leaves "1", not "3".
        getWritableDatabase().insertWithOnConflict(TABLE_CART, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateCart(String product_id, String product_qty) {
        ContentValues values = new ContentValues();
        values.put("product_qty", product_qty);
        // Only the quantity changes; an id not in the cart matches no row, and nothing is
        // inserted.
        getWritableDatabase().update(TABLE_CART, values, "product_id = ?", new String[]{product_id});
    }

    public void removeFromCart(String product_id) {
        getWritableDatabase().delete(TABLE_CART, "product_id = ?", new String[]{product_id});
    }

    public void emptyCart() {
        getWritableDatabase().delete(TABLE_CART, null, null);
    }
}
