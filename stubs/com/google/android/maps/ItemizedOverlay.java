// Stand-in for the Google Maps add-on, which no registry serves: an overlay of markers, one an
// item; nothing is drawn.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Ignores the default marker and handles no taps, unlike the add-on, whose overlay hit-tests its
 * items.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Sets the marker's bounds so that its bottom centre stands on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** Reads the items again; to be called after every change to them. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); ++i)
			items.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();
}
