/*
 * Holds one order line's name, price, quantity and total as read-only strings. The total is stored
 * as given, not worked out from price and quantity, so a line with price "50" and qty "2" shows
 * whatever total was passed.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * One line of a customer's order.
 */
public class OrderDetailItem {

    private String menu_name;
    private String menu_price;
    private String menu_qty;
    private String menu_total;

    public OrderDetailItem(String menu_name, String menu_price, String menu_qty, String menu_total) {
        this.menu_name = menu_name;
        this.menu_price = menu_price;
        this.menu_qty = menu_qty;
        this.menu_total = menu_total;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public String getMenu_qty() {
        return menu_qty;
    }

    public String getMenu_total() {
        return menu_total;
    }
}
