/*
 * A CompletedOrdersActivity whose orderStatus() answers "NEW" instead.
 */
package com.pp.rahultransconnect;

public class NewOrdersActivity extends CompletedOrdersActivity {

    @Override
    String orderStatus() { return "NEW"; }
}
