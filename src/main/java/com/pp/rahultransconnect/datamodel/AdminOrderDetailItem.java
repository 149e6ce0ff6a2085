/*
 * Holds one order line as strings, exactly as passed in. Nothing is parsed or checked, so price,
 * qty and total need not agree. Only price and total can change after construction.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * One line of an order as the admin sees it. Price and total change when the admin edits the line.
 */
public class AdminOrderDetailItem {

    private String order_details_id;
    private String order_id;
    private String menu_id;
    private String category_name;
    private String menu_name;
    private String menu_price;
    private String menu_qty;
    private String menu_total;

    /**
     * Eight String parameters in the order of the fields, so the compiler cannot catch two swapped
     * arguments.
     */
    public AdminOrderDetailItem(String order_details_id, String order_id, String menu_id,
                                String category_name, String menu_name, String menu_price, String menu_qty,
                                String menu_total) {
        this.order_details_id = order_details_id;
        this.order_id = order_id;
        this.menu_id = menu_id;
        this.category_name = category_name;
        this.menu_name = menu_name;
        this.menu_price = menu_price;
        this.menu_qty = menu_qty;
        this.menu_total = menu_total;
    }

    public String getOrder_details_id() {
        return order_details_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public String getMenu_price() {
        return menu_price;
    }

    /**
     * Does not touch menu_total: changing the price to "60" on a qty "2" line leaves the old total
     * until setMenu_total("120") is called.
     */
    public void setMenu_price(String menu_price) {
        this.menu_price = menu_price;
    }

    public String getMenu_qty() {
        return menu_qty;
    }

    public String getMenu_total() {
        return menu_total;
    }

    public void setMenu_total(String menu_total) {
        this.menu_total = menu_total;
    }
}
