/*
 * Holds one customer's name, mobile, email and address as strings, set once by the constructor and
 * never changed.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * One customer in the admin's customer list.
 */
public class CustomerItem {

    private String customer_name;
    private String customer_mobile;
    private String customer_email;
    private String customer_address;

    /**
     * Four String parameters in the order name, mobile, email, address; a swapped pair compiles
     * without error and shows in the wrong place.
     */
    public CustomerItem(String customer_name, String customer_mobile, String customer_email,
                        String customer_address) {
        this.customer_name = customer_name;
        this.customer_mobile = customer_mobile;
        this.customer_email = customer_email;
        this.customer_address = customer_address;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public String getCustomer_address() {
        return customer_address;
    }
}
