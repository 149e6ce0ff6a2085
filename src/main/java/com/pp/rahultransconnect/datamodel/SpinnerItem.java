package com.pp.rahultransconnect.datamodel;

/**
 * An id and a name shown in a spinner.
 */
public class SpinnerItem {

    private String item_id;
    private String item_name;

    public SpinnerItem(String item_id, String item_name) {
        this.item_id = item_id;
        this.item_name = item_name;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }
}
