/*
 * Shows the expenses recorded for one chosen day, with a date picker, pull-to-refresh and an "add
 * expense" menu action. onCreateView builds the view hierarchy once and picks the new-API or
 * old-API controller from MainActivity.usingOldAPI. Every path that reloads data goes through
 * updateDateView. It normalises the controller's calendar, writes the date label and asks the
 * controller for that day's expenses. Results arrive through invalidateList or
 * invalidateListForOldApi, which swap the list adapter and stop the swipe spinner and loading
 * dialog. The controller's calendar is the state shared by the picker, the label and the fetch.
 */
package miralin.com.miralin.Fragments.Expenses_Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.API.Tasks.ExpenseServiceTask;
import miralin.com.miralin.NewApi.API.Tasks.RapportServiceTask;
import miralin.com.miralin.NewApi.Adapter.ExpensesListAdapter;
import miralin.com.miralin.NewApi.Controllers.Expenses_Controller.ExpensesController;
import miralin.com.miralin.OldApiAdapter.ExpenseListAdapter_OldAPI;
import miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI.ExpensesController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Vehicle_OldAPI;
import miralin.com.miralin.R;

public class Expenses_Fragment extends Fragment {

    private View rootView;
    private TextView date_tev, noExpenseTev;
    private RelativeLayout date_layout;
    private ExpensesController expensesController;
    private ArrayList<Expense_oldApi> expensesOldAPI;
    private Calendar currentDate;
    private ImageView calendar_imv;
    private ListView expenses_listView;
    private Spinner cars_spr;
    MainActivity activity;
    private RapportServiceTask rapportServiceTask;
    private ExpenseServiceTask serviceTask;
    private ProgressBar progressBar;
    private Loading_Dialog loading_dialog;
    private Animation animLoadingSpinner;
    private TextView loadingText;
    Edit_Expense_Fragment editExpenseFragment;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls to onCreateView on the same
        // instance reuse the existing widgets and listeners instead of building them again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.expenses_fragment_layout, container, false);
            setHasOptionsMenu(true);
            date_tev = rootView.findViewById(R.id.date_tev);
            noExpenseTev = rootView.findViewById(R.id.no_expense_tev);
            date_layout = rootView.findViewById(R.id.date_layout);
            calendar_imv = rootView.findViewById(R.id.calendar_imv);
            cars_spr = rootView.findViewById(R.id.cars_spnr_expenses);
            expenses_listView = rootView.findViewById(R.id.expenses_list_listView);
            date_layout.setOnClickListener(dateListener);
            calendar_imv.setOnClickListener(dateListener);
            date_tev.setOnClickListener(dateListener);
            serviceTask = new ExpenseServiceTask();
            progressBar = rootView.findViewById(R.id.progress_bar);
            animLoadingSpinner = AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading_spinner);
            loadingText = rootView.findViewById(R.id.loading_text);
            loadingText.setText(R.string.loading_expense);

            activity = (MainActivity) getActivity();
            // ExpensesController_OldAPI is stored in the same field, so old-API code elsewhere in
            // the class casts expensesController back to that type.
            if (!MainActivity.usingOldAPI) {
                expensesController = new ExpensesController(this, activity.getVehicles());
            } else {
                expensesController = new ExpensesController_OldAPI(this, activity.getVehicles());
                ((ExpensesController_OldAPI) expensesController).setContact_OldAPI(((MainActivity_OldAPI) activity).getCurrentContact_oldAPI());
            }
            rapportServiceTask = new RapportServiceTask();
            swipeContainer= rootView.findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }

        // A load happens here only while the controller holds no expenses. Passing isInitialLoad
        // as true keeps the loading dialog from appearing for that first fetch.
        if ((expensesController != null) && (expensesController.getCurrentExpenses() == null)) {
            updateDateView(false, true);
        }

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
                                      @Override
                                      public boolean onKey(View v, int keyCode, KeyEvent event) {
                                          // Consume the release of the back key
                                          if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                                              return true;
                                          }

                                          // Back-key presses and every other key are not consumed,
                                          // so the host still receives them.
                                          return false;
                                      }
                                  }
        );

        // This local variable shadows the field of the same name and holds the same activity, cast
        // to the old-API type.
        MainActivity_OldAPI activity = (MainActivity_OldAPI) getActivity();

        // The vehicle spinner is filled only in old-API mode and only when a GPS unit is selected.
        // Otherwise it keeps whatever adapter it had.
        if ((activity != null) && (MainActivity.usingOldAPI) && (activity.getSelectedGps() != null)) {
            ArrayList<String> vehiclesNames = new ArrayList<>();

            // Only vehicles whose id equals the selected GPS unit's vehicle id are listed, so the
            // spinner may hold one entry, several entries or none.
            for (Vehicle_OldAPI vehicle_oldAPI : activity.getVehiclesOldAPI()) {
                if (vehicle_oldAPI.getIdVehicle() == activity.getSelectedGps().getIdVehicule().intValue()) {
                    vehiclesNames.add(vehicle_oldAPI.getDescription());
                }
            }

            ArrayAdapter<String> vehicleSpnrDataAdapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, vehiclesNames);
            cars_spr.setAdapter(vehicleSpnrDataAdapter);
            cars_spr.setPrompt("");

            // The prompt was just set to an empty string, so this test passes and the prompt
            // becomes the selected unit's model.
            if ((cars_spr.getPrompt() == null) || (cars_spr.getPrompt().equals("")))
                cars_spr.setPrompt(activity.getSelectedGps().getModel());

            cars_spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Child 0 of the spinner is the view showing the current selection. Its text
                    // is recoloured, and every selection then triggers a reload.
                    TextView childView = ((TextView) parent.getChildAt(0));

                    if (childView != null)
                        childView.setTextColor(getResources().getColor(R.color.grey0));

                    refresh();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (this.activity != null) {
            ((MainActivity_OldAPI) this.activity).getMobileStatus();
        }

        return rootView;
    }

    /**
     * The null check matters because onAttach calls this before onCreateView has created the swipe
     * container. In that case nothing is fetched. The refreshing flag makes updateDateView skip
     * the loading dialog, since the swipe spinner already shows progress.
     */
    public void refresh() {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(true);
            updateDateView(true, false);
        }
    }

    public void stopRefresh() {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * The UI counts as active only while the fragment is added, not detached and not being
     * removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The shared action item is reused as "add expense". It is always shown, but it is enabled
        // only when the activity reports access to paying features.
        MenuItem item = menu.findItem(R.id.action);
        item.setVisible(true);

        if (!((MainActivity_OldAPI) activity).isHaveAccessToPayingFeatures()) {
            item.setEnabled(false);
        } else {
            if (!item.isEnabled())
                item.setEnabled(true);
        }
        item.setTitle(getString(R.string.add_expense));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action:
                // Adding an expense is confirmed first. Only the YES button opens the editor.
                final Confirmation_Dialog confirmation_dialog = new Confirmation_Dialog(getContext(), getString(R.string.add_expense_to_account), null);
                confirmation_dialog.setTitle(getString(R.string.add_expense));
                confirmation_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OnClick", "YES");
                        // A new editor is created on each confirmation and kept in a field, so
                        // hideLoadingDialog can reach its dialog. In old-API mode the editor also
                        // receives the activity and the controller. In new-API mode it receives
                        // only the listener.
                        editExpenseFragment = new Edit_Expense_Fragment();
                        if (MainActivity.usingOldAPI) {
                            editExpenseFragment.setListener(expensesController.getListener(), (MainActivity_OldAPI) getActivity());
                            editExpenseFragment.setExpensesListController((ExpensesController_OldAPI) expensesController);
                        } else {
                            editExpenseFragment.setListener(expensesController.getListener(), null);
                        }
                        activity.transition(editExpenseFragment, "");
                    }
                });
                confirmation_dialog.show();
                break;
        }

        // Returning false after handling the action lets other handlers still see the menu event.
        return false;
    }

    private void showDownload(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent();
            // This opens the system downloads screen through DownloadManager's view-downloads
            // intent. Nothing happens when the activity is null.
            intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each of these lifecycle callbacks calls refresh. One appearance of the fragment can
        // therefore start more than one fetch.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        refresh();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        refresh();
    }

    /**
     * Both the editor's dialog and this fragment's dialog are hidden rather than dismissed. Either
     * may be null.
     */
    public void hideLoadingDialog() {
        if (editExpenseFragment != null)
            editExpenseFragment.hideLoadingDialog();

        if (loading_dialog != null)
            loading_dialog.hide();
    }

    private void startLoadingAnim() {
        // Each call creates a new dialog and overwrites the field, so stopLoadingAnim dismisses
        // only the most recent one.
        loading_dialog = new Loading_Dialog(getContext(), getString(R.string.loading_expense));
        loading_dialog.show();
    }

    private void stopLoadingAnim() {
        if (loading_dialog != null)
            loading_dialog.dismiss();
    }

    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Calendar myCalendar = Calendar.getInstance();
            // The picker opens on the controller's current calendar. That calendar is first set
            // inside updateDateView.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), datePickerListener,
                    expensesController.getCurrentCalendar().get(Calendar.YEAR), expensesController.getCurrentCalendar().get(Calendar.MONTH),
                    expensesController.getCurrentCalendar().get(Calendar.DAY_OF_MONTH));
            // Selectable days run from 1 January 2008 up to the present moment. The lower bound
            // keeps the current time of day, because only the year, month and day are changed.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.YEAR, 2008);
            startCalendar.set(Calendar.MONTH, 0);
            startCalendar.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(startCalendar.getTimeInMillis());

            // The neutral "today" button resets the controller's calendar to today's date and
            // reloads with the loading dialog. The picker's own selection is ignored.
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getContext().getString(R.string.today), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    myCalendar.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    expensesController.setCurrentCalendar(myCalendar);
                    updateDateView(false, false);
                }
            });
            datePickerDialog.show();
        }
    };

    /**
     * DatePicker reports months 0-based, like Calendar.MONTH, so selectedMonth is stored
     * unchanged. The time of day stays at the moment of selection. The reload then shows the
     * loading dialog.
     */
    DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, selectedYear);
            myCalendar.set(Calendar.MONTH, selectedMonth);
            myCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            expensesController.setCurrentCalendar(myCalendar);

            updateDateView(false, false);
        }

    };

    /**
     * An adapter is built even for an empty list. When the list is empty, the previous adapter
     * stays attached but the list is hidden behind the "no expense" text. The swipe spinner and
     * the loading dialog are stopped in both cases.
     */
    public void invalidateList(ArrayList<Expense> newExpensesList) {
        ExpensesListAdapter expenseListAdapter = new ExpensesListAdapter(getContext(),
                R.layout.expense_item_fragment_layout, newExpensesList, expensesController);
        if (expenseListAdapter.getCount() > 0) {
            expenses_listView.setAdapter(expenseListAdapter);
            expenses_listView.setVisibility(View.VISIBLE);
            noExpenseTev.setVisibility(View.GONE);
        } else {
            expenses_listView.setVisibility(View.GONE);
            noExpenseTev.setVisibility(View.VISIBLE);
        }
        swipeContainer.setRefreshing(false);
        stopLoadingAnim();
    }

    /**
     * When the fragment has no context, nothing is updated. The list is then not stored either, so
     * getExpensesOldAPI keeps returning the previous result.
     */
    public void invalidateListForOldApi(ArrayList<Expense_oldApi> expensesOldAPI) {
        if (getContext() != null) {
            ExpenseListAdapter_OldAPI expenseListAdapter_oldAPI = new ExpenseListAdapter_OldAPI(getContext(),
                    R.layout.expense_item_fragment_layout, expensesOldAPI, (ExpensesController_OldAPI) expensesController);
            if (expenseListAdapter_oldAPI.getCount() > 0) {
                expenses_listView.setAdapter(expenseListAdapter_oldAPI);
                expenses_listView.setVisibility(View.VISIBLE);
                noExpenseTev.setVisibility(View.GONE);
            } else {
                expenses_listView.setVisibility(View.GONE);
                noExpenseTev.setVisibility(View.VISIBLE);
            }
            swipeContainer.setRefreshing(false);
            stopLoadingAnim();

            this.expensesOldAPI = expensesOldAPI;
        }
    }

    public ArrayList<Expense_oldApi> getExpensesOldAPI() {
        return expensesOldAPI;
    }

    /**
     * The refreshing and isInitialLoad flags decide only whether the loading dialog is shown. The
     * calendar handling and the fetch run in every case.
     */
    private void updateDateView(boolean refreshing, boolean isInitialLoad) {
        // With no calendar yet, the current date and time is used.
        if (expensesController.getCurrentCalendar() == null) {
            Calendar startCalendar = Calendar.getInstance();
            expensesController.setCurrentCalendar(startCalendar);
        }

        // Calendar months are 0-based, and index 11 is December. December is written directly,
        // because adding one month would roll into January of the next year: the label would read
        // day/0/next year.
        if (expensesController.getCurrentCalendar().get(Calendar.MONTH) == 11) {
            int dayOfMonth = expensesController.getCurrentCalendar().get(Calendar.DAY_OF_MONTH);
            date_tev.setText(dayOfMonth + "/12/" + expensesController.getCurrentCalendar().get(Calendar.YEAR));
        } else {
            // The day is saved before shifting. Adding a month clamps it: day 31 of January
            // becomes 28 or 29 of February.
            int initialDay = expensesController.getCurrentCalendar().get(Calendar.DAY_OF_MONTH);
            // Shift by one month so the displayed month number is 1-based
            expensesController.getCurrentCalendar().add(Calendar.MONTH, 1);
            date_tev.setText(initialDay + "/" + expensesController.getCurrentCalendar().get(Calendar.MONTH) + "/" + expensesController.getCurrentCalendar().get(Calendar.YEAR));

            // The shift is undone. In the day-31 example this leaves January 28 or 29, not 31.
            expensesController.getCurrentCalendar().add(Calendar.MONTH, -1);

            // Rebuilding a fresh calendar from the saved day restores day 31 in that example. It
            // also resets the time of day to now. For month index 2 and day 15, the label reads
            // 15/3/ followed by the year.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(expensesController.getCurrentCalendar().get(Calendar.YEAR), expensesController.getCurrentCalendar().get(Calendar.MONTH), initialDay);
            expensesController.setCurrentCalendar(startCalendar);
        }

        // The fetch uses the activity's token and authenticated contact together with the
        // normalised calendar.
        expensesController.getExpenses(activity.getToken(), expensesController.getCurrentCalendar(), activity.getAuthenticateContact());

        // The loading dialog appears only for date changes made through the picker. Swipe
        // refreshes and the first load rely on other indicators.
        if (!refreshing && !isInitialLoad)
            startLoadingAnim();
    }
}
