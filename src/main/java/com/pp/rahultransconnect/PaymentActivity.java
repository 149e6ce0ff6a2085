/*
 * Shows the order id and amount taken from the launching intent, then offers one way out: the home
 * button restarts the app at CategoriesActivity. A missing extra is printed as the text null,
 * because the strings are joined with +.
 */
package com.pp.rahultransconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown after an order is placed: the order id and the amount to pay on delivery. No payment
 * service is called.
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvOrderId, tvAmount;
    Button btnHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        tvOrderId = findViewById(R.id.tvOrderId);
        tvAmount = findViewById(R.id.tvAmount);
        btnHome = findViewById(R.id.btnHome);

        String order_id = getIntent().getStringExtra("order_id");
        String total_amount = getIntent().getStringExtra("total_amount");

        tvOrderId.setText("Order #" + order_id + " placed");
        tvAmount.setText("Amount to pay on delivery: " + total_amount + "/-");

        btnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnHome) {
            Intent intent = new Intent(this, CategoriesActivity.class);
            // CLEAR_TASK with NEW_TASK removes every activity in the task, this one included, so
            // back from the categories screen cannot return to the finished order.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
