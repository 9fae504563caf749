/*
 * Drives an in-app update through the Play Core AppUpdateManager. checkForUpdate creates the
 * manager and asks for update info. When an update is available and an immediate update is
 * allowed, it starts the full-screen update flow with the request code given to the constructor.
 * It also registers listener, which shows an indefinite snackbar once a download completes; that
 * snackbar's RESTART action calls completeUpdate on the same manager, so checkForUpdate must run
 * first.
 */
package miralin.com.miralin.Tools;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import miralin.com.miralin.R;

public class ForceUpdateController {
    private AppUpdateManager appUpdateManager;
    /**
     * The outcome of the update flow comes back to the activity's onActivityResult with this code.
     */
    private int MY_REQUEST_CODE;
    InstallStateUpdatedListener listener = state -> {
        Log.d("installState", state.toString());

        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    };
    Activity activity;
    public ForceUpdateController(Activity activity,int MyrequestCode) {
        this.activity = activity;
        this.MY_REQUEST_CODE=MyrequestCode;
    }
    // Starts an immediate update when one is available.
    public void checkForUpdate(int code) {
        Console.writeToLogs("checkForUpdate", "checkForUpdate");
        appUpdateManager = AppUpdateManagerFactory.create(activity);

// Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (

                    appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE

                    && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                Console.writeToLogs("checkForUpdate","request Update");

                // Request the update.
                    try {
                        // If this throws SendIntentException, the error is printed and no update
                        // flow starts.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, activity, MY_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }


            }
        });
        appUpdateManager.registerListener(listener);
    }
    private void popupSnackbarForCompleteUpdate() {

        Snackbar snackbar =
                Snackbar.make(
                        activity.findViewById(R.id.main_content),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
        snackbar.show();
    }
}
