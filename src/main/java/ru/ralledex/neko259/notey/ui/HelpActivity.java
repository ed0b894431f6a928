/*
 * Builds its screen in code rather than from a layout: the help string sits in a text view inside
 * a scroll view, so long text scrolls.
 */
package ru.ralledex.neko259.notey.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.ralledex.neko259.notey.R;

/**
 * Shows the help text.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        helpText.setText(R.string.help_text);
        // The help test reaches the text as the first child of the content's first child, so it
        // relies on this nesting.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }
}
