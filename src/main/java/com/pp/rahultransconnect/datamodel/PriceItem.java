/*
 * Pairs a quantity text with its unit text; both are stored as passed and never change afterwards.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * A quantity and unit choice shown by PriceAdapter.
 */
public class PriceItem {

    private String menu_qty;
    private String menu_unit;

    public PriceItem(String menu_qty, String menu_unit) {
        this.menu_qty = menu_qty;
        this.menu_unit = menu_unit;
    }

    public String getMenu_qty() {
        return menu_qty;
    }

    public String getMenu_unit() {
        return menu_unit;
    }
}
