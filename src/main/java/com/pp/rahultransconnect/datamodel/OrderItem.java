/*
 * Holds one of the customer's orders as eleven strings, set once by the constructor and read
 * through getters; there are no setters. Unlike AdminOrderItem it has no client fields, and its
 * constructor takes the two dates right after the order id.
 */
package com.pp.rahultransconnect.datamodel;

/**
 * One of the customer's own orders.
 */
public class OrderItem {

    private String order_id;
    private String order_date;
    private String order_completion_date;
    /**
     * order_total, order_hd_charges and order_final_total are kept as text exactly as passed; no
     * sum is formed or checked here.
     */
    private String order_total;
    private String order_hd_charges;
    private String order_final_total;
    private String order_type;
    private String order_instructions;
    /**
     * The raw status text; no value is checked.
     */
    private String order_status;
    private String payment_type;
    private String payment_status;

    /**
     * Eleven String parameters of one type, so swapping two, such as order_total and
     * order_final_total, compiles and only shows up on screen.
     */
    public OrderItem(String order_id, String order_date, String order_completion_date, String order_total,
                     String order_hd_charges, String order_final_total, String order_type,
                     String order_instructions, String order_status, String payment_type,
                     String payment_status) {
        this.order_id = order_id;
        this.order_date = order_date;
        this.order_completion_date = order_completion_date;
        this.order_total = order_total;
        this.order_hd_charges = order_hd_charges;
        this.order_final_total = order_final_total;
        this.order_type = order_type;
        this.order_instructions = order_instructions;
        this.order_status = order_status;
        this.payment_type = payment_type;
        this.payment_status = payment_status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getOrder_completion_date() {
        return order_completion_date;
    }

    public String getOrder_total() {
        return order_total;
    }

    public String getOrder_hd_charges() {
        return order_hd_charges;
    }

    public String getOrder_final_total() {
        return order_final_total;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_instructions() {
        return order_instructions;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getPayment_status() {
        return payment_status;
    }
}
