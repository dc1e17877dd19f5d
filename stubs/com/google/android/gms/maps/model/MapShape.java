// Stand-in for the Google Maps SDK, whose map renderer lives in Google Play services: a plain map
// that keeps markers and circles and shows them as views, so that the app's map code runs.
package com.google.android.gms.maps.model;

import android.view.View;
import com.google.android.gms.maps.GoogleMap;

/**
 * A marker or circle on a map, shown there as a view until it is removed.
 */
public abstract class MapShape {
    private final GoogleMap map;
    private final View view;
    private Object tag;

    protected MapShape(GoogleMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.remove(this, view);
    }
}
