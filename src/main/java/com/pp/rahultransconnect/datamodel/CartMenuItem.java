/*
 * Holds one cart row as read-only strings: id, name, mrp, price, quantity, unit and image name.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * One product in the cart, read from the local cart table.
 */
public class CartMenuItem {

    private String menu_id;
    private String menu_name;
    private String menu_mrp;
    private String menu_price;
    private String menu_qty;
    private String menu_unit;
    private String menu_image;

    /**
     * Parameters run id, name, mrp, price, qty, unit, image. In DBHelper's cart columns, qty and
     * unit come before mrp and price, so a caller copying a cursor row must reorder them.
     * product_details has no field here.
     */
    public CartMenuItem(String menu_id, String menu_name, String menu_mrp, String menu_price, String menu_qty,
                        String menu_unit, String menu_image) {
        this.menu_id = menu_id;
        this.menu_name = menu_name;
        this.menu_mrp = menu_mrp;
        this.menu_price = menu_price;
        this.menu_qty = menu_qty;
        this.menu_unit = menu_unit;
        this.menu_image = menu_image;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public String getMenu_mrp() {
        return menu_mrp;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public String getMenu_qty() {
        return menu_qty;
    }

    public String getMenu_image() {
        return menu_image;
    }
}
