/*
 * Lists every tag the Parser reports, single tags first and then double ones. Each row is a padded
 * text view showing the tag's display name, while the adapter item itself stays the tag key.
 */
package ru.ralledex.neko259.notey.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ralledex.neko259.notey.util.Parser;

/**
 * Adapter of the Parser's tags: each item is a tag key, shown by its name.
 */
public class TagsListAdapter extends ArrayAdapter<String> {

	public TagsListAdapter(Context context) {
		super(context, 0, getTags());
	}

	private static List<String> getTags() {
		List<String> tags = Parser.getSingleTags();
		// Appends the double tags to the list getSingleTags returned, which keeps the single tags
		// in front.
		tags.addAll(Parser.getDoubleTags());
		return tags;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one; the cast holds because this adapter only
		// creates TextViews.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(getContext());
			// setPadding takes pixels, so the spacing does not scale with screen density.
			view.setPadding(16, 16, 16, 16);
		}
		view.setText(Parser.getTagName(getItem(position)));
		return view;
	}
}
