// Stand-in for the Google Maps SDK, whose map renderer lives in Google Play services: a plain map
// that keeps markers and circles and shows them as views, so that the app's map code runs.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
