package ru.ralledex.neko259.notey.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

import ru.ralledex.neko259.notey.R;
import ru.ralledex.neko259.notey.app.NotesApplication;
import ru.ralledex.neko259.notey.bean.NoteBean;
import ru.ralledex.neko259.notey.db.NoteDao;
import ru.ralledex.neko259.notey.ui.ctrl.NotesMapOverlay;

/**
 * Displays locations of the notes
 */
public class MapActivity extends Activity {

    /**
     * Intent extra holding the id of the single note to show. When it is absent, all notes are
     * shown.
     */
    public static final String EXTRA_SINGLE_LOCATION = "location";
    private static final int ALL_LOCATIONS = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Intent intent = getIntent();

        // The id is read as a long, so callers must put a long extra. An int extra under this key
        // is not found, and the map falls back to showing every note.
        final long noteId = intent.getLongExtra(EXTRA_SINGLE_LOCATION,
                ALL_LOCATIONS);

        boolean showAll = (ALL_LOCATIONS == noteId);
        NoteDao noteDao = NotesApplication.getInstance().getDatabaseHelper()
                .getNoteDao();
        List<NoteBean> notes;
        if (showAll) {
            notes = noteDao.getNoteList();
        } else {
            notes = new ArrayList<NoteBean>();
            notes.add(noteDao.getNoteById(noteId));
        }

        MapView map = (MapView) findViewById(R.id.map);
        NotesMapOverlay overlay = new NotesMapOverlay(this, notes);
        map.getOverlayManager().add(overlay);

        map.setMultiTouchControls(true);
        map.setBuiltInZoomControls(true);
        map.getViewTreeObserver().addOnGlobalLayoutListener(
                new MapLayoutListener(map, notes));
    }

    /**
     * Sets zoom and center for given notes to be in a boundaries of the map.
     * @param map map view object
     * @param notes set of notes that can have locations
     */
    private void zoomToLocations(MapView map, List<NoteBean> notes) {
        // Initialize edges with extreme values
        int minLatitude = Integer.MAX_VALUE;
        int maxLatitude = Integer.MIN_VALUE;
        int minLongitude = Integer.MAX_VALUE;
        int maxLongitude = Integer.MIN_VALUE;

        // For each note determine its coordinates and calculate boundaries
        for (NoteBean note : notes) {
            // Degrees are scaled to integer microdegrees, so 55.75 becomes 55750000. The cast
            // truncates toward zero.
            int latitude = (int) (note.getLatitude() * 1E6);
            int longitude = (int) (note.getLongitude() * 1E6);

            minLatitude = Math.min(minLatitude, latitude);
            maxLatitude = Math.max(maxLatitude, latitude);
            minLongitude = Math.min(minLongitude, longitude);
            maxLongitude = Math.max(maxLongitude, longitude);
        }

        MapController mapController = (MapController) map.getController();
        // The span is the width of the bounding box in microdegrees. For example, latitudes 55.0
        // and 56.0 give a span of 1000000.
        mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
                Math.abs(maxLongitude - minLongitude));
        // The center is the box midpoint: (56000000 + 55000000) / 2 = 55500000.
        GeoPoint centerPoint = new GeoPoint(
                (maxLatitude + minLatitude) / 2,
                (maxLongitude + minLongitude) / 2);
        mapController.setCenter(centerPoint);
    }

    /**
     * Centers the only note on the map with a close zoom.
     * @param map map view object
     * @param note note to be centered
     */
    private void zoomToLocation(MapView map, NoteBean note) {
        MapController mapController = (MapController) map.getController();
        // A single point has no span to fit, so a fixed close zoom level is used instead.
        mapController.setZoom(22);
        GeoPoint geoPoint = new GeoPoint(note.getLatitude(),
                note.getLongitude());
        mapController.setCenter(geoPoint);
    }

    /**
     * This is used to wait until the map construcled and set zoom/center.
     * We cannot do it in onCreate because the size of the map is not setup.
     */
    private class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private MapView map;

        private List<NoteBean> notes;

        private MapLayoutListener(MapView map, List<NoteBean> notes) {
            this.map = map;
            this.notes = notes;
        }

        /**
         * The removal call below is the deprecated form, hence the suppression.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Exactly one note gets the fixed close zoom. Any other count goes through the
            // bounding-box fit.
            if (notes.size() == 1) {
                zoomToLocation(map, notes.get(0));
            } else {
                zoomToLocations(map, notes);
            }

            // The listener removes itself after its first run, so zoom and center are applied
            // once. Later layout passes leave the user's own panning and zooming alone.
            ViewTreeObserver observer = map.getViewTreeObserver();
            if (observer != null) {
                observer.removeGlobalOnLayoutListener(this);
            }
        }
    }

}
