/*
 * Displays text passed in the intent on a full-screen layout and closes on the first tap on that
 * text.
 */
package com.solvonex.translator.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.solvonex.translator.R;

/**
 * Shows the "text" extra in large type over the whole screen; a tap closes it.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        TextView textView = (TextView) findViewById(R.id.tv_full_screen_text);
        // A missing extra gives null, which the TextView shows as empty text.
        textView.setText(getIntent().getStringExtra("text"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
