// Stand-in for the Google Maps SDK, whose map renderer lives in Google Play services: a plain map
// that keeps markers and circles and shows them as views, so that the app's map code runs.
package com.google.android.gms.maps;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapShape;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers and circles added to it until they are removed or the map is cleared.
 */
public class GoogleMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private MapStyleOptions style;
    private float minZoom;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveListener cameraMoveListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // This stub returns true for any style and never reads it, unlike the SDK, which returns
        // false when the style can't be parsed.
        return true;
    }

    public void setMinZoomPreference(float minZoom) {
        // This stub stores the minimum zoom but never applies it, unlike the SDK, which keeps the
        // camera from zooming out past it.
        this.minZoom = minZoom;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        if (options.getIcon() != null) {
            view.setImageBitmap(options.getIcon().bitmap);
        }
        view.setContentDescription(options.getTitle());
        view.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);
        Marker marker = new Marker(this, view);
        view.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // This stub ignores the listener's return value, so returning false does not move
                // the camera or open an info window as it does in the SDK.
                markerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        mapView.addView(view);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        View view = new View(mapView.getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(options.getFillColor());
        view.setBackground(shape);
        view.setVisibility(options.isVisible() ? View.VISIBLE : View.GONE);
        Circle circle = new Circle(this, view);
        circles.add(circle);
        mapView.addView(view);
        return circle;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Circle circle : new ArrayList<>(circles)) {
            circle.remove();
        }
    }

    /**
     * Called by a marker or circle that is removed.
     */
    public void remove(MapShape shape, View view) {
        markers.remove(shape);
        circles.remove(shape);
        mapView.removeView(view);
    }
}
