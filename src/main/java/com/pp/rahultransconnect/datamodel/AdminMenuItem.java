/*
 * A plain holder for one admin menu row. The id is fixed at construction, while name and status
 * have setters so a row can be changed in place.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * One menu in the admin list: id, name and status (ACTIVE or INACTIVE).
 */
public class AdminMenuItem {

    private String menu_id;
    private String menu_name;
    /**
     * AdminMenuAdapter compares this with the exact text ACTIVE.
     */
    private String menu_status;

    public AdminMenuItem(String menu_id, String menu_name, String menu_status) {
        this.menu_id = menu_id;
        this.menu_name = menu_name;
        this.menu_status = menu_status;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_status() {
        return menu_status;
    }

    public void setMenu_status(String menu_status) {
        this.menu_status = menu_status;
    }
}
