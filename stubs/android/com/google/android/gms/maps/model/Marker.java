/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs the Google Play
 * services app, a host program this machine lacks. Only what the app calls; see MapView.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/** A marker kept on a map (drawn as a dot); the map's view redraws when it changes. */
public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> map;
    private final View view;
    private boolean visible = true;

    public Marker(MarkerOptions options, List<Marker> map, View view) {
        this.options = options;
        this.map = map;
        this.view = view;
    }

    public void remove() {
        map.remove(this);
        view.invalidate();
    }

    /** The stand-in draws no info window. */
    public void showInfoWindow() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public int getColor() {
        return options.getIcon().getColor();
    }
}
