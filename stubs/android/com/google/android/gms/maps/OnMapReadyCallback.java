/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs the Google Play
 * services app, a host program this machine lacks. Only what the app calls; see MapView.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
