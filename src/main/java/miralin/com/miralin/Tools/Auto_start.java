package miralin.com.miralin.Tools;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import miralin.com.miralin.MainActivity;

@Deprecated
/**
 * classe générant une géo clôture autour de la position donnée
 */
public class Auto_start implements OnCompleteListener<Void> {

    private static final String TAG = "AutoStart";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Provides access to the Geofencing API.
     */
    private GeofencingClient mGeofencingClient;

    /**
     * The list of geofences used in this sample.
     */
    private ArrayList<Geofence> mGeofenceList;

    private MainActivity activity;


    /**
     * Used when requesting to add or remove geofences.
     */
    private PendingIntent mGeofencePendingIntent;

    private Location_Manager location_manager;
    private Location location;
    private Geofence mGeofence;

    public Auto_start(Location_Manager location_manager, MainActivity activity, Location location) {
        this.location_manager = location_manager;
        this.activity = activity;
        this.location = location;
        Toast.makeText(activity, "auto_start", Toast.LENGTH_SHORT).show();
        Console.writeToLogs(TAG, "Auto_start is launch");
        // Get the geofences used. Geofence data is hard coded in this sample.
        mGeofenceList = new ArrayList<>();

        // Initially set the PendingIntent used in addGeofences() and removeGeofences() to null.
        mGeofencePendingIntent = null;


        mGeofence = new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId("Test")

                .setCircularRegion(
                        location.getLatitude(),
                        location.getLongitude(),
                        1 // rayon de la zone
                )

                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                .setLoiteringDelay(1000)

                // Set the transition types of interest. Alerts are only generated for these
                // transitions: entry, exit and dwell.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT |
                        Geofence.GEOFENCE_TRANSITION_DWELL)

                // Create the geofence.
                .build();


        // Initialize the GeofencingClient
        mGeofencingClient = LocationServices.getGeofencingClient(activity);

        // Register the geofence with the client.
        populateGeofenceList();
        performPendingGeofenceTask();
    }

    private void addGeofences() {
        mGeofencingClient.addGeofences(
                getGeofencingRequest(),
                getGeofencePendingIntent()
        ).addOnCompleteListener(this);
    }

    private void removeGeofences() {
        mGeofencingClient.removeGeofences(
                getGeofencePendingIntent()
        ).addOnCompleteListener(this);
    }

    private enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    private PendingGeofenceTask mPendingGeofenceTask = PendingGeofenceTask.NONE;

    /**
     * Runs when the result of adding or removing geofences is available.
     *
     * @param task the resulting Task, containing either a result or error.
     */
    @Override
    public void onComplete(Task<Void> task) {
        mPendingGeofenceTask = PendingGeofenceTask.NONE;
        if (task.isSuccessful()) {
            Toast.makeText(activity, "success", Toast.LENGTH_LONG).show();
            Console.writeToLogs("autoStart", "geofence add");

        } else {
            Console.writeToLogs(TAG, task.getException().toString());
        }
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {

        // Reuse the PendingIntent if we already have it. (Réutiliser l'intention en attente si
        // nous l'avons déjà)
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }

        Intent intent = new Intent(activity, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences(). (Nous utilisons FLAG_UPDATE_CURRENT afin que nous
        // obtenions la même intention en attente lors des appels à addGeofences() et removeGeofences().)
        return PendingIntent.getService(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Adds geofences. This method should be called after the user has granted the location
     * permission.
     */
    private void populateGeofenceList() {
        try {
            try {
                mGeofencingClient.addGeofences(
                        getGeofencingRequest(),
                        getGeofencePendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void voids) {

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                            }
                        })
                        .addOnCompleteListener(this);
            } catch (Exception e) {
                Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
            }
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not have the location permission.
        }
    }

    /**
     * Performs the geofencing task that was pending until location permission was granted.
     */
    private void performPendingGeofenceTask() {
        if (mPendingGeofenceTask == PendingGeofenceTask.ADD) {
            addGeofences();
        } else if (mPendingGeofenceTask == PendingGeofenceTask.REMOVE) {
            removeGeofences();
        }
    }


    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        mGeofenceList.add(mGeofence);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }


}
