/*
 * Shows a fixed layout and wires a single button. finish() removes this activity from the back
 * stack, so the screen that launched it comes back.
 */
package com.example.simplecalculate.tool;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.calculate.R;

/**
 * First-run guide: a few lines on the keypad pages, the long presses and the top menu. MainActivity
 * opens it once; the close button returns to the calculator.
 */
public class GuideActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.button_guide_close).setOnClickListener(view -> finish());
    }
}
