package ru.ralledex.neko259.notey.ui.listener;

/**
 * Listener for the updates in note list. This can be used by the Activity or Fragment to
 * react on modifications in the notes.
 *
 */
public abstract class OnListChangedListener {

    /**
     * Called when a note is deleted.
     *
     * @param id Deleted note ID.
     */
    public void onNoteDeleted(long id) {
        // By default a deletion just triggers onListChanged, so subclasses only need to implement
        // that; overriding without calling super skips the refresh.
        onListChanged();
    }

    /**
     * Called when the note list is changed. This can involve many notes at a time and should
     * be used directly as a trigger to update the list.
     */
    public abstract void onListChanged();

}
