package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Dangbei pay SDK's cashier screen (com.dangbei.dangbeipaysdknew), a billing
 * service no registry serves. It shows nothing and returns at once with the order it was given
 * ("Out_trade_no") and "back" 0 (not paid), or 1 once a test has set payments paid.
 */
public class DangBeiPayActivity extends Activity {

    private static boolean paid;

    /** For tests only: later payments return back 1 (true) or 0 (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("back", paid ? 1 : 0);
        result.putExtra("Out_trade_no", getIntent().getStringExtra("order"));
        setResult(RESULT_OK, result);
        finish();
    }
}
