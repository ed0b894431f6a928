/*
 * Converts a note's bracket markup into HTML for a text view. parseNoteText runs three static
 * regex-to-replacement tables in a fixed order: paired bold and italic markers first, then
 * newlines to line breaks, then single status markers wrapped in monospace. getHtmlNote wraps that
 * result in a document, and the getters expose the regex keys, which getTagName turns into
 * readable markers.
 */
package ru.ralledex.neko259.notey.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves in parsing raw text notes and translates the raw text to HTML using the
 * specific tags for the text view.
 *
 */
public class Parser {

    /**
     * Keys are regular expressions passed to replaceAll, and values are replacement strings in
     * which $1 is the captured text; a HashMap gives no iteration order, so keys within one table
     * run in no fixed order.
     */
    private static final Map<String, String> singleTags = new HashMap<>();
    private static final Map<String, String> doubleTags = new HashMap<>();
    private static final Map<String, String> whitespaceTags = new HashMap<>();

    public static final String TAG_ESCAPES = "\\";

    private static final String TAG_MONOSPACE_START = "<tt>";
    private static final String TAG_MONOSPACE_END = "</tt>";

    private static final String HTML_START = "<html><body>";
    private static final String HTML_END = "</body></html>";

    static {
        whitespaceTags.put("\n", "<br />");

        // The lazy (.+?) stops at the first closing marker, and because "." does not match a
        // newline and this pass runs before newlines are converted, a bold or italic span must sit
        // on one line.
        doubleTags.put(TAG_ESCAPES + "[b" + TAG_ESCAPES + "](.+?)" + TAG_ESCAPES + "[/b" + TAG_ESCAPES + "]", "<b>$1</b>");
        doubleTags.put(TAG_ESCAPES + "[i" + TAG_ESCAPES + "](.+?)" + TAG_ESCAPES + "[/i" + TAG_ESCAPES + "]", "<i>$1</i>");

        singleTags.put(TAG_ESCAPES + "[ " + TAG_ESCAPES + "]", "<font color=\"red\">[-]</font>");
        singleTags.put(TAG_ESCAPES + "[" + TAG_ESCAPES + "+" + TAG_ESCAPES + "]", "<font color=\"#00FF00\">[+]</font>");
        singleTags.put(TAG_ESCAPES + "[" + TAG_ESCAPES + "." + TAG_ESCAPES + "]", "<font color=\"yellow\">[…]</font>");
        singleTags.put(TAG_ESCAPES + "[" + TAG_ESCAPES + "?" + TAG_ESCAPES + "]", "<font color=\"#FF7700\">[?]</font>");
        singleTags.put(TAG_ESCAPES + "[" + TAG_ESCAPES + "*" + TAG_ESCAPES + "]", "<font color=\"#2299FF\">[*]</font>");
    }

    /**
     * Parses the note text to HTML code that can be shown in the text view.
     *
     * @param rawText raw text note
     * @return HTML text
     */
    public static String parseNoteText(String rawText) {
        String tempText = rawText;
        for (String key : doubleTags.keySet()) {
            // Each pass works on the previous pass's output, so for example "[b]hi[/b]\n[+]"
            // becomes "<b>hi</b><br /><tt><font color=\"#00FF00\">[+]</font></tt>".
            tempText = tempText.replaceAll(key, doubleTags.get(key));
        }
        for (String key : whitespaceTags.keySet()) {
            tempText = tempText.replaceAll(key, whitespaceTags.get(key));
        }
        for (String key : singleTags.keySet()) {
            tempText = tempText.replaceAll(key, TAG_MONOSPACE_START + singleTags.get(key)
                    + TAG_MONOSPACE_END);
        }
        return tempText;
    }

    public static List<String> getSingleTags() {
        List<String> tags = new ArrayList<String>();
        tags.addAll(singleTags.keySet());
        return tags;
    }

    public static List<String> getDoubleTags() {
        List<String> tags = new ArrayList<String>();
        tags.addAll(doubleTags.keySet());
        return tags;
    }

    public static String getTagName(String tag) {
        // Removing the backslashes turns the regex key \[\+\] into the marker [+].
        return tag.replace(TAG_ESCAPES, "");
    }

    public static String getHtmlNote(String rawNote) {
        return HTML_START + parseNoteText(rawNote) + HTML_END;
    }

}
