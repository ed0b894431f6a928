package ru.ralledex.neko259.notey.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Lays its items out in one horizontally scrolling row and reports taps on them. The platform's
 * Gallery does that work.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
