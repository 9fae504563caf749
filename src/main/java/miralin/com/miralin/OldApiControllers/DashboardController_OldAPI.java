/*
 * Adapts the dashboard controller to the old service: the constructor reads mode, username and
 * password from the "com.miralin.MainActivity" preferences and builds a devices task and a trips
 * task from them. Function posts go through the devices task, tagged with the selected GPS unit,
 * while comments are only queued in the local database. The devices-task listener handles replies
 * and starts an active trip when the server reports none is running. Several methods cast the
 * fragment's activity to MainActivity_OldAPI and read its selected GPS, so that activity must host
 * the fragment.
 */
package miralin.com.miralin.OldApiControllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Date;

import miralin.com.miralin.Fragments.Home_Fragments.Home_Fragment;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Function;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.Controllers.Dashboard_Controller;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.ControllerConfiguration_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.DevicesTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.TripsServiceTask_OldAPI;
import miralin.com.miralin.Tools.DB_Manager;

/**
 * Old controller of the Dashboard
 */
public class DashboardController_OldAPI extends Dashboard_Controller {
    Home_Fragment fragment;
    TripsServiceTask_OldAPI tripsServiceTask_oldAPI;
    DevicesTask_OldAPI devicesTask_oldAPI;
    public Date dateSinceSubscriptionDialog = null;

    public DashboardController_OldAPI(Context context, Home_Fragment fragment) {
        super(context, fragment);
        this.fragment = fragment;

        SharedPreferences prefs = context.getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        String mode = prefs.getString(MainActivity_OldAPI.MODE_KEY, "");
        String password = prefs.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        String username = prefs.getString(MainActivity_OldAPI.USERNAME_KEY, "");

        devicesTask_oldAPI= new DevicesTask_OldAPI(mode, username, password);
        // The trips task gets null user, contacts, vehicles and filter; here it only serves
        // postActiveTrip from CommentSended.
        tripsServiceTask_oldAPI = new TripsServiceTask_OldAPI(mode, username, password, null,null,null,null);

        // The listener field is an instance initializer, which runs right after super() and before
        // this body, so it is already set when passed here.
        devicesTask_oldAPI.setListener(listener);
    }

    @Override
    public void postFunction(Function function, Token token) {
        MainActivity_OldAPI mainActivity = (MainActivity_OldAPI) fragment.getActivity();
        // The unit id goes inside the function, while the GPS id is passed separately to the task.
        function.setUnitId(mainActivity.getSelectedGps().getUnitId());
        devicesTask_oldAPI.postFunction(function, mainActivity.getSelectedGps().getIdGps()).execute();
    }

    @Override
    public void postComment(String comment, Token token) {
        MainActivity_OldAPI mainActivity = (MainActivity_OldAPI) fragment.getActivity();
        DB_Manager db_manager = DB_Manager.getInstance(fragment.getContext());
        // Nothing is sent to the server here; the comment is stored for later through DB_Manager
        // and the token is not used.
        db_manager.insertNextComment(comment);
    }

    public void getOverallStatistics(){
        MainActivity_OldAPI mainActivity = (MainActivity_OldAPI) fragment.getActivity();
        mainActivity.getOverallStats();
    }

    DevicesTask_OldAPI.DeviceControllerTaskListener listener = new DevicesTask_OldAPI.DeviceControllerTaskListener() {
        @Override
        public void FunctionSended(String result, ControllerConfiguration_OldAPI sent) {
            // The toast appears only for a null result; any non-null result shows nothing.
            if (result == null)
                Toast.makeText(DashboardController_OldAPI.this.fragment.getActivity(), "Function sended", Toast.LENGTH_LONG).show();
        }

        @Override
        public void ConfigurationObtained(String result, ControllerConfiguration_OldAPI configurationOldApi) {

        }

        @Override
        public void CommentSended(String result, int statusCode, String commentBody) {
            MainActivity_OldAPI mainActivity = (MainActivity_OldAPI) fragment.getActivity();
            // Only this exact server text triggers a new active trip for the selected vehicle,
            // carrying the same comment body; the toast below is shown in every case.
            if ("no current trip activated".equals(result)){
                tripsServiceTask_oldAPI.postActiveTrip(mainActivity.getSelectedGps().getIdVehicule(), commentBody).execute();
            }
            Toast.makeText(DashboardController_OldAPI.this.fragment.getActivity(), "Comment send", Toast.LENGTH_SHORT).show();
        }
    };


}
