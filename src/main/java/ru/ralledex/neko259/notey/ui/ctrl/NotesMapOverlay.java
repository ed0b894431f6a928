/*
 * Draws one marker per note on an osmdroid map at the note's latitude and longitude, titled with
 * the note's title, and opens the note viewer when a marker is tapped. Marker index i corresponds
 * to items.get(i), which is how a tap index is mapped back to its note.
 */
package ru.ralledex.neko259.notey.ui.ctrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.ui.NoteViewActivity;

/**
 * Map overlay item - note bubble on map
 */
public class NotesMapOverlay extends ItemizedOverlay {

	private Context context;
	private List<NoteBean> items;

	public NotesMapOverlay(Context context, List<NoteBean> items) {
		super(context.getResources().getDrawable(R.drawable.map_note),
				new DefaultResourceProxyImpl(NotesApplication.getContext()));
		this.items = items;
		this.context = context;

		// populate() calls size() and createItem(), so items must already be assigned before this
		// line.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		NoteBean note = items.get(i);
		GeoPoint point = new GeoPoint(note.getLatitude(), note.getLongitude());
		return new OverlayItem(note.getTitle(), null, point);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
		// Returning false turns off snapping to markers.
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		openLocation(index);
		return true;
	}

	/**
	 * The index comes from onTap and matches the list position used in createItem.
	 */
	private void openLocation(int index) {
		Intent intent = new Intent(context, NoteViewActivity.class);
		intent.putExtra("noteId", items.get(index).getId());
		context.startActivity(intent);
	}
}
