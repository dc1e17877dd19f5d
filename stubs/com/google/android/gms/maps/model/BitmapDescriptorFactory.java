// Stand-in for the Google Maps SDK, whose map renderer lives in Google Play services: a plain map
// that keeps markers and circles and shows them as views, so that the app's map code runs.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
