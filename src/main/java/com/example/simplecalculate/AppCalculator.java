/*
 * Initializes LitePal with the application context when the process starts, so every screen can
 * query DataBaseCalculate records.
 */
package com.example.simplecalculate;

import android.app.Application;

import org.litepal.LitePal;

public class AppCalculator extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(getApplicationContext());
    }
}
