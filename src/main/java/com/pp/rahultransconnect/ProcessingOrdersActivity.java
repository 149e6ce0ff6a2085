/*
 * A CompletedOrdersActivity whose orderStatus() answers "PROCESSING" instead.
 */
package com.pp.rahultransconnect;

public class ProcessingOrdersActivity extends CompletedOrdersActivity {

    @Override
    String orderStatus() { return "PROCESSING"; }
}
