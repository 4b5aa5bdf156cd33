/*
 * Information screen whose back button ends every activity through ActivityUtil and whose close
 * button finishes only this one.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;

public class PaymentActivity extends AppCompatActivity {
    private static PaymentActivity instance;

    public static PaymentActivity getInstance() {
        return instance;
    }

    private static void goHome(View v) {
        ActivityUtil.finishAllActivities();
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        findViewById(R.id.backbtn).setOnClickListener(PaymentActivity::goHome);
        // Set after the layout is inflated, so getInstance returns null until onCreate has run.
        instance = this;
        findViewById(R.id.crbtn).setOnClickListener(this::onCloseClick);
    }
}
