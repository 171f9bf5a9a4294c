/*
 * Shows a single screen whose only content is a text view reading "Hello", built in code with no
 * layout resource.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The example's one screen.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Hello");
        setContentView(text);
    }
}
