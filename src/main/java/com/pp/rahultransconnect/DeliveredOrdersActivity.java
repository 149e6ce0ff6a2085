/*
 * Reuses CompletedOrdersActivity, but with orderStatus() returning "DELIVERED".
 */
package com.pp.rahultransconnect;

public class DeliveredOrdersActivity extends CompletedOrdersActivity {

    @Override
    String orderStatus() { return "DELIVERED"; }
}
