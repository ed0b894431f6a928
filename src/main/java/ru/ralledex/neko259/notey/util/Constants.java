/*
 * Holds shared string keys and two negative integer note markers as public constants.
 */
package ru.ralledex.neko259.notey.util;

public class Constants {
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_NOTE_ID = "noteId";

    public static final int NOTE_NEW = -1;
    public static final int NOTE_HELP = -2;
}
