package com.pp.rahultransconnect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rahultransconnect.utilities.DBHelper;

/**
 * Launcher screen. Shows the shop's name for a moment, then opens the admin dashboard when the
 * stored login is the shop's admin, otherwise the home screen, and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    static final int SPLASH_DELAY = 1500;

    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        db = new DBHelper(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if ("ADMIN".equals(db.getType())) {
                    intent = new Intent(SplashActivity.this, AdminDashboardActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, CategoriesActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, SPLASH_DELAY);
    }
}
