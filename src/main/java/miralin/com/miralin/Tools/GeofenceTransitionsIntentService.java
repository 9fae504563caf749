package miralin.com.miralin.Tools;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Runs on the IntentService worker thread, one intent at a time.
 */
public class GeofenceTransitionsIntentService extends IntentService {


    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public GeofenceTransitionsIntentService() {
        // TAG is a compile-time constant, so it can be used here before its declaration.
        super(TAG);
    }

    private static final String TAG = "GeofenceTransitionsIS";

    /**
     * Handles the geofencing event carried by the intent.
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Console.writeToLogs(TAG, "onHandleIntent");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error carries no transition, so nothing further is read.
        if(geofencingEvent.hasError()){
            Console.writeToLogs(TAG, "errorMessage");
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Only enter and exit count as transitions; any other transition type falls to the else
        // branch.
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            Console.writeToLogs(TAG, "geofenceTransitionDetails");

        } else {
            Console.writeToLogs(TAG, "geofenceTransition");
        }
    }
}
