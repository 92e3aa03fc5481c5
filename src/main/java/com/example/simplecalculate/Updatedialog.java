/*
 * Shows a prompt whose text comes from the "log" entry of the shared ConfigStore map, with Cancel
 * and OK buttons. Both buttons set CalcSettings.autoUpdate to false. OK also starts UpdateService,
 * and every click ends with the activity finishing.
 */
package com.example.simplecalculate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.calculate.R;

import app.calc.CalcSettings;
import app.prefs.ConfigStore;

/**
 * 更新对话框窗口
 */
public class Updatedialog extends Activity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatedialog);
        Button button1 = findViewById(R.id.ButtonCancel);
        Button button2 = findViewById(R.id.ButtonOk);
        TextView textView = findViewById(R.id.update_msg_Tv);
        // Shows the text stored under "log", or an empty message when that key is absent.
        if (ConfigStore.ConfigHolder.INSTANCE.map.containsKey("log")) {
            textView.setText(ConfigStore.ConfigHolder.INSTANCE.map.get("log"));
        } else {
            textView.setText("");
        }
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls through to the finish() after the switch, so the dialog closes
        // whatever was clicked.
        switch (view.getId()) {
            case R.id.ButtonCancel:
                CalcSettings.autoUpdate = false;
                break;
            case R.id.ButtonOk:
                CalcSettings.autoUpdate = false;
                // The service is started from this activity's context before it finishes, so the
                // service is not tied to the dialog's lifetime.
                startService(new Intent(this, UpdateService.class));
                finish();
                break;
            default:
                break;
        }
        finish();

    }
}
