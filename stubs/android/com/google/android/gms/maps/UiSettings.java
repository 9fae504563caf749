/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs the Google Play
 * services app, a host program this machine lacks. Only what the app calls; see MapView.
 */
package com.google.android.gms.maps;

/** The stand-in's map takes no gestures, so there is nothing to turn off. */
public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
