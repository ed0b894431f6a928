package ru.ralledex.neko259.notey;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow skips ZoomButtonsController's constructor, so MapView's built-in zoom
 * controls fail: this empty shadow lets the real framework code run.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
}
