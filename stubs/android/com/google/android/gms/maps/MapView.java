/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs the Google Play
 * services app, a host program this machine lacks. Only what the app calls: a plain view with no
 * tiles and no gestures, which draws a light background and what the app put on its map (circles
 * and polylines as plain shapes, each marker as a dot), placed from the last camera update.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFEAE6DC;
    /** Metres around the world at the equator. */
    private static final double EARTH_METRES = 40075016.686;
    private static final float MAX_ZOOM = 21;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The camera's centre in world units (0 to 1 across the Mercator square), and pixels per world unit. */
    private double centerX, centerY, scale;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Hands the map to the callback on the main thread, as the real view does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        placeCamera(map.camera);
        for (Circle circle : map.circles) {
            float radius = (float) (circle.getRadius() * scale
                    / (EARTH_METRES * Math.cos(Math.toRadians(circle.getCenter().latitude))));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : map.polylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                if (path.isEmpty()) path.moveTo(x(point), y(point));
                else path.lineTo(x(point), y(point));
            }
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float dot = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            if (!marker.isVisible()) continue;
            paint.setColor(marker.getColor());
            canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), dot, paint);
        }
    }

    /** A zoom keeps 256 dp for the world at zoom 0 and doubles each level; bounds are fitted inside the padding. */
    private void placeCamera(CameraUpdate camera) {
        double tile = 256 * getResources().getDisplayMetrics().density;
        if (camera.bounds == null) {
            centerX = worldX(camera.target.longitude);
            centerY = worldY(camera.target.latitude);
            scale = tile * Math.pow(2, Math.min(camera.zoom, MAX_ZOOM));
            return;
        }
        double west = worldX(camera.bounds.southwest.longitude), east = worldX(camera.bounds.northeast.longitude);
        double north = worldY(camera.bounds.northeast.latitude), south = worldY(camera.bounds.southwest.latitude);
        centerX = (west + east) / 2;
        centerY = (north + south) / 2;
        double width = Math.max(1, getWidth() - 2 * camera.padding), height = Math.max(1, getHeight() - 2 * camera.padding);
        scale = Math.min(tile * Math.pow(2, MAX_ZOOM), Math.min(width / (east - west), height / (south - north)));
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float x(LatLng point) {
        return (float) (getWidth() / 2.0 + (worldX(point.longitude) - centerX) * scale);
    }

    private float y(LatLng point) {
        return (float) (getHeight() / 2.0 + (worldY(point.latitude) - centerY) * scale);
    }
}
