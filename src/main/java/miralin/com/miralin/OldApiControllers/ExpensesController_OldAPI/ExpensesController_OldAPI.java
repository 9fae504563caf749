/*
 * Connects the expenses screen to the old expense and report services. The constructor builds an
 * ExpenseServiceTask_OldAPI from the base url and credentials stored in shared preferences and
 * attaches expenseServiceTaskListener to it. getExpenses turns the calendar's day into a start and
 * end instant and requests that day's expenses for the activity's selected vehicle. Each callback
 * hands the result back to the fragment: a post or delete refreshes it, a received list replaces
 * its content. reportTaskListener receives a report url, which broadcastReportUrl downloads and
 * opens, or answers with an error dialog when no url came back.
 */
package miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Dialogs.Error_Dialog;
import miralin.com.miralin.Fragments.Expenses_Fragments.Expenses_Fragment;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Contact_Item;
import miralin.com.miralin.NewApi.API.Models.Token;
import miralin.com.miralin.NewApi.API.Models.Vehicle;
import miralin.com.miralin.NewApi.Controllers.Expenses_Controller.ExpensesController;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Contact_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.ExpenseServiceTask_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Tasks_OldAPI.ReportServiceTask_OldAPI;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

/**
 * Class ExpensesController_OldAPI
 * <p/>
 * This class extends the class ExpensesController, it provides a controller
 * for the class Expenses_Fragment to work with the old api.
 */
public class ExpensesController_OldAPI extends ExpensesController
{
    private static final String TAG = ExpensesController_OldAPI.class.getSimpleName();


    /**
     * Action name set on the intent built in broadcastReportUrl; EXTRA_REPORT_URL is the key under
     * which that intent carries the url when one was received.
     */
    public static final String ACTION_NEW_REPORT_URL = "action new report url";
    public static final String EXTRA_REPORT_URL = "extra report url";

    Expenses_Fragment expenses_fragment;
    ExpenseServiceTask_OldAPI expenseServiceTask_oldAPI;
    private Contact_OldAPI contact_OldAPI;

    /**
     * Listener of ExpenseServiceTask_OldAPI
     */
    ExpenseServiceTask_OldAPI.ExpenseServiceTaskListener expenseServiceTaskListener = new ExpenseServiceTask_OldAPI.ExpenseServiceTaskListener()
    {
        // After a successful post or delete the fragment refreshes, so its list reflects the
        // server's change.
        @Override
        public void expensePosted(String json)
        {
            expenses_fragment.refresh();
        }

        @Override
        public void expenseDelete(String json)
        {
            expenses_fragment.refresh();
        }

        @Override
        public void expensesReceived(String json, ArrayList<Expense_oldApi> expenses)
        {
            // The list goes to the fragment even when it is null; only the log message tells the
            // two cases apart.
            expenses_fragment.invalidateListForOldApi(expenses);

            if (expenses != null)
            {
                Console.writeToLogs("expensesObtained", "expenses nbr: " + expenses.size());
            }
            else
            {
                Console.writeToLogs("expensesObtained", "expenses NULL");
            }
        }
    };

    /**
     * Listener of ReportServiceTask_OldAPI
     */
    public ReportServiceTask_OldAPI.Listener reportTaskListener = new ReportServiceTask_OldAPI.Listener()
    {
        @Override
        public void reportUrlReceived(String json, String url)
        {
            expenses_fragment.hideLoadingDialog();
            broadcastReportUrl(json, url);
        }
    };

    /**
     * Besides wiring the fragment, the constructor prepares the service task once, so every later
     * getExpenses call reuses the same task and listener.
     */
    public ExpensesController_OldAPI(Expenses_Fragment expenses_fragment, ArrayList<Vehicle> gpsList)
    {
        super(expenses_fragment, gpsList);

        this.expenses_fragment = expenses_fragment;

        // setup expenses service task to perform expense requests
        SharedPreferences preferences = expenses_fragment.getActivity().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
        // A key missing from the preferences yields "", so the task is then built with an empty
        // base url or credentials instead of failing here.
        String apiBaseUrl = preferences.getString(MainActivity_OldAPI.MODE_KEY, "");
        String username = preferences.getString(MainActivity_OldAPI.USERNAME_KEY, "");
        String password = preferences.getString(MainActivity_OldAPI.PASSWORD_KEY, "");
        expenseServiceTask_oldAPI = new ExpenseServiceTask_OldAPI(apiBaseUrl, username, password);
        expenseServiceTask_oldAPI.setListener(expenseServiceTaskListener);
    }

    @Override
    public void getExpenses(Token token, Calendar calendar, Contact_Item contact)
    {
        // The caller's calendar is changed in place: for a calendar at 14:37:12, dateFrom becomes
        // 00:00:00 and dateTo 23:59:59 of the same day, and the calendar is left at 23:59:59.
        // Milliseconds are not reset, so both instants keep the calendar's millisecond value.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        Date dateFrom = new Date(calendar.getTimeInMillis());

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        Date dateTo = new Date(calendar.getTimeInMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        MainActivity_OldAPI activity = (MainActivity_OldAPI) expenses_fragment.getActivity();


        // The request is sent only when the task, the activity, its selected vehicle and that
        // vehicle's id are all present; otherwise the call returns without asking for anything.
        if (  expenseServiceTask_oldAPI != null && activity != null &&
                activity.getSelectedGps()!=null && activity.getSelectedGps().getIdVehicule() != null)
        {
            // The end instant is passed before the start instant, both as epoch milliseconds.
            expenseServiceTask_oldAPI.getExpenses(
                    activity.getSelectedGps().getIdVehicule(),
                    dateTo.getTime(),
                    dateFrom.getTime()).execute();
        }
    }

    /**
     * The stored contact is only returned by getContact_OldAPI; getExpenses does not read it.
     */
    public void setContact_OldAPI(Contact_OldAPI contact_OldAPI)
    {
        this.contact_OldAPI = contact_OldAPI;
    }

    public void refresh()
    {
        expenses_fragment.refresh();
    }

    /**
     * Downloads and opens the received report, or shows an error dialog when there is none.
     */
    private void broadcastReportUrl(String json, String url)
    {
        Log.i(TAG + ".broadcastReportUrl()", "report url recived");
        Intent intent = new Intent();
        intent.setAction(ACTION_NEW_REPORT_URL);

        // Only a non-null url starts a download and opens a viewer; null means the service found
        // no report.
        if (url != null)
        {
            intent.putExtra(EXTRA_REPORT_URL, url);

            Intent openReportIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The same url serves two purposes: DownloadManager saves a copy and shows a
            // notification when it completes, while the ACTION_VIEW intent lets another app open
            // the report right away.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) expenses_fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            expenses_fragment.getActivity().startActivity(openReportIntent);
        }
        else
        {
            // The message comes from the no_reports_found string resource, shown in the fragment's
            // context.
            new Error_Dialog(expenses_fragment.getContext(), expenses_fragment.getContext().getString(R.string.no_reports_found)).show();
        }
        // The loading dialog is hidden on both branches, so it closes whether or not a report
        // arrived.
        expenses_fragment.hideLoadingDialog();
    }

    public Contact_OldAPI getContact_OldAPI()
    {
        return contact_OldAPI;
    }
}
