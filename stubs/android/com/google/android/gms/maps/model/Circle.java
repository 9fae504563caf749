/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs the Google Play
 * services app, a host program this machine lacks. Only what the app calls; see MapView.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/** A circle kept on a map; the map's view redraws when it changes. */
public final class Circle {

    private final CircleOptions options;
    private final List<Circle> map;
    private final View view;

    public Circle(CircleOptions options, List<Circle> map, View view) {
        this.options = options;
        this.map = map;
        this.view = view;
    }

    public void remove() {
        map.remove(this);
        view.invalidate();
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    /** In metres. */
    public void setRadius(double radius) {
        options.radius(radius);
        view.invalidate();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }
}
