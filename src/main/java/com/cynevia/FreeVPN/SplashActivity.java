/*
 * Entry screen that immediately starts the FreeVPN activity and finishes itself, so back
 * navigation does not return to it.
 */
package com.cynevia.FreeVPN;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends androidx.appcompat.app.e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("SplashActivity", "on Create");
        Intent intent = new Intent(SplashActivity.this, FreeVPN.class);
        startActivity(intent);
        finish();
    }

}
