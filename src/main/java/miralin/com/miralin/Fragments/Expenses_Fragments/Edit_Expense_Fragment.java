/*
 * Runs a form that builds or edits one expense: payment method, category, vehicle, driver, date,
 * country and state, amounts, approval flag, comment and a photo attachment. Each value is pushed
 * into an edit controller, and that controller does the save, update and delete. setListener picks
 * the controller type from the global usingOldAPI flag, an optional setter passes in the expense
 * to edit, and onCreateView then wires each section, fills it from that expense and loads any
 * existing attachment in the background. Listeners keep the controller in step while the user
 * edits, and the save and delete buttons copy the whole form into it once more before acting.
 * Camera and gallery results set the attachment, and static helpers turn a picked URI into a file
 * path.
 */
package miralin.com.miralin.Fragments.Expenses_Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import miralin.com.miralin.Dialogs.Attachment_Dialog;
import miralin.com.miralin.Dialogs.Confirmation_Dialog;
import miralin.com.miralin.Dialogs.Loading_Dialog;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.MainActivity_OldAPI;
import miralin.com.miralin.NewApi.API.Models.Expense;
import miralin.com.miralin.NewApi.API.Tasks.ExpenseServiceTask;
import miralin.com.miralin.NewApi.Controllers.Expenses_Controller.Edit_Expense_Controller;
import miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI.EditExpensesController_OldAPI;
import miralin.com.miralin.OldApiControllers.ExpensesController_OldAPI.ExpensesController_OldAPI;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;
import miralin.com.miralin.Tools.Enum.Category;
import miralin.com.miralin.Tools.Enum.Country;
import miralin.com.miralin.Tools.Enum.Provinces;
import miralin.com.miralin.Tools.Enum.Regions;
import miralin.com.miralin.Tools.Enum.States;

/**
 * Screen for creating or editing one expense, backed by either a new-API Expense or an old-API
 * Expense_oldApi. The controller is built in setListener, so that call has to come before the view
 * is created.
 */
public class Edit_Expense_Fragment extends Fragment {

	private EditText comments_edt;
	private Spinner category_spinner, country_spinner, state_spinner;
	private TextView date_tev, quantity_tev, subCurrency, tax1Currency, tax2Currency, totalCurrency;
	private LinearLayout quantity_llyt;
	private EditText subtotal_edt, tax1_edt, tax2_edt, total_edt;
	private ImageButton back_btn, save_btn, trash_btn;
	private TextView topText;
	/**
	 * Attachment location: for a loaded expense, the stored server path rewritten to a fetchable
	 * address; after a camera shot, a file provider URI. It is handed to the attachment dialog
	 * when that dialog is opened.
	 */
	private Uri attachment_uri;

	private Spinner cars_spinner, driver_spinner;

	/**
	 * Host activity, typed as MainActivity so that both host kinds fit, because
	 * MainActivity_OldAPI is assignable to it. In old-API mode setListener also stores it before
	 * any view exists.
	 */
	private MainActivity activity;

	/**
	 * File path of the camera photo, given through setCurrentPhotoPath, or of a gallery pick
	 * resolved by getFilePath.
	 */
	private String currentPhotoPath;

	private CheckBox approved_chbx;

	private ImageView attachment_imv;

	private Loading_Dialog loading_dialog;

	/**
	 * Each payment button sits inside one of the stroke layouts below, and the background of that
	 * layout marks which method is selected.
	 */
	private ImageButton cash_method_btn, credit_method_btn, other_method_btn, interact_method_btn;

	private RelativeLayout cash_stroke_btn, interact_stroke_btn, credit_stroke_btn, other_stroke_btn;

	/**
	 * Built by setListener, or in onActivityResult if it is still missing. In old-API mode it is
	 * an EditExpensesController_OldAPI, and several methods here cast to that type.
	 */
	private Edit_Expense_Controller editExpenseController;

	/**
	 * Expense being edited. Both fields stay null for a new expense. The save and delete checks
	 * look at the new-API field first.
	 */
	private Expense_oldApi selectedExpense_oldAPI;
	private Expense selectedExpense;
	/**
	 * Ordinal of the last clicked payment method. The same value is pushed to the controller.
	 */
	private int paymentMethod;

	/**
	 * Localized category names in the order the spinner shows them. Spinner positions index this
	 * list, which is sorted by name, not Category.values().
	 */
	ArrayList<String> categoryList = new ArrayList<>();

	private ExpensesController_OldAPI expensesListController;

	private String currency;

	/**
	 * Spinner position of the edited expense's state, returned by setCountry or setCountry_OldAPI.
	 * It stays -1 until an expense is loaded.
	 */
	private int statePosition = -1;
	/**
	 * Cleared while an existing expense is filled in, so that the first state callback after the
	 * country change restores statePosition exactly once.
	 */
	private boolean stateIsSet = true;

	private static final String DEFAULT_CURRENCY = Country.CANADA.getCurrency();

	/**
	 * Service callback. It is kept so that onActivityResult can attach it to a controller that has
	 * to be rebuilt.
	 */
	ExpenseServiceTask.expenseServiceListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_expense_fragment_layout, container, false);

		activity = (MainActivity) getActivity();

		if (activity == null)
			activity = (MainActivity_OldAPI) getActivity();

		// The tab bar stays hidden while the form is shown, and onDestroy makes it visible again.
		activity.getTabLayout().setVisibility(View.GONE);

		// The vehicle list must reach the controller before setDetailsSection builds the vehicle
		// spinner from the controller's descriptions.
		if (editExpenseController != null)
			editExpenseController.setVehiclesList(activity.getVehicles());

		trash_btn = view.findViewById(R.id.trash_btn);
		save_btn = view.findViewById(R.id.save_btn);
		topText = view.findViewById(R.id.top_expense_text);
		subCurrency = view.findViewById(R.id.sub_currency);
		tax1Currency = view.findViewById(R.id.tax1_currency);
		tax2Currency = view.findViewById(R.id.tax2_currency);
		totalCurrency = view.findViewById(R.id.total_currency);

		//handle the click on the back button
		back_btn = view.findViewById(R.id.back_btn);
		// The on-screen back button pops this fragment and asks the activity to refresh.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.getSupportFragmentManager().popBackStack();

				activity.refresh();
			}
		});

		// The root view takes focus so that it receives the hardware back key. On key release it
		// pops the back stack, without the refresh that the back button does.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().getSupportFragmentManager().popBackStack();
					return true;
				}
				return false;
			}
		});

		// After confirmation, the whole form is copied into the controller. The controller then
		// either saves a new expense or updates the existing one.
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Confirmation_Dialog dialog = new Confirmation_Dialog(getContext(), getString(R.string.save_favorite), null);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						updateExpenseFields();

						// A cost and a category are both required. If either is missing, the error
						// appears on the total field and nothing is sent.
						if (editExpenseController.costNotEmpty() && editExpenseController.hasCategory()){
							// The dialog is only created here. showLoadingDialog shows it;
							// hideLoadingDialog or onDestroy hides it.
							loading_dialog = new Loading_Dialog(getContext(), getString(R.string.sending_expense));

							//save if id from new or old API is null or -1 (neither saved as new nor old expense)
							if (selectedExpense != null ? selectedExpense.getId() == null : selectedExpense_oldAPI == null || selectedExpense_oldAPI.getIdExpense() == -1) {
								editExpenseController.save(activity.getToken(), activity.getAuthenticateContact());
							}
							//update because the expense is already saved
							else {
								if (selectedExpense_oldAPI == null)
									editExpenseController.update(selectedExpense.getId(), activity.getToken(), activity.getAuthenticateContact());
								else
									editExpenseController.update(selectedExpense_oldAPI.getIdExpense(), activity.getToken(), activity.getAuthenticateContact());
							}
						}else{
							total_edt.setError(getString(R.string.enter_a_cost_value));
						}
					}
				});
				dialog.show();
			}
		});

		// Delete is offered only for an expense that has a real id, meaning not null, -1 or 0. For
		// a new expense the button only copies the form into the controller.
		trash_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateExpenseFields();
				if(selectedExpense!=null && selectedExpense.getId() != null && selectedExpense.getId() != -1 && selectedExpense.getId() != 0){
					Confirmation_Dialog dialog = new Confirmation_Dialog(getContext(), getString(R.string.delete_expense), null);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							editExpenseController.deleteExpense(activity.getToken());
						}
					});
					dialog.show();

				}else if(selectedExpense_oldAPI!=null && selectedExpense_oldAPI.getIdExpense() != -1 && selectedExpense_oldAPI.getIdExpense() != 0){
					Confirmation_Dialog dialog = new Confirmation_Dialog(getContext(), getString(R.string.delete_expense), null);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							editExpenseController.deleteExpense(activity.getToken());
						}
					});
					dialog.show();
				}
			}
		});

		// Order matters. These calls create the views and listeners that the fill methods below
		// use, and setDetailsSection builds categoryList before any category lookup.
		setPaymentMethod(view);
		setDetailsSection(view);
		setLocalisation(view);
		setCostSection(view);
		setExtraSection(view);

		// Every form except an old-API edit starts on today's date. fillViewWithExpense later
		// replaces it for a new-API expense.
		if (selectedExpense_oldAPI == null) {
			Calendar cal = Calendar.getInstance();

			// Calendar months are 0-based, so this gives the 1-based month from 1 to 12. Month
			// index 2 displays as 3, with no zero padding.
			int month = cal.get(Calendar.MONTH) != Calendar.DECEMBER ? cal.get(Calendar.MONTH) + 1 : 12;

			date_tev.setText(cal.get(Calendar.YEAR) + "." + month + "." + cal.get(Calendar.DAY_OF_MONTH));

			editExpenseController.setDate(new Date(cal.getTimeInMillis()));
		}


		if (selectedExpense != null) {
			topText.setText(R.string.edit_an_expense);

			// Arms the one-time restore of the state position. The country selection made during
			// the fill resets the state spinner, and this restore puts the position back.
			stateIsSet = false;
			fillViewWithExpense(selectedExpense);
			editExpenseController.setExpenseId(selectedExpense.getId());

			//if expense contains an attachment load it
			if (selectedExpense.getAttachment() != null) {
				// Replaces the server's filesystem prefix with a web base so that the stored path
				// becomes a URL CreateThumbnail can fetch. The attachment object of the expense is
				// changed in place.
				selectedExpense.getAttachment().setPath(selectedExpense.getAttachment().getPath().replace("/usr/local/tomcat/webapps", "http://dev3.expenses.example"));
				attachment_uri = Uri.parse(selectedExpense.getAttachment().getPath());
				Console.writeToLogs("File", "Uri get");

				// The dialog stays up until CreateThumbnail's onPostExecute dismisses it.
				loading_dialog = new Loading_Dialog(getContext(), getResources().getString(R.string.loading_attachment));
				loading_dialog.show();
				CreateThumbnail thumbnail = new CreateThumbnail(attachment_imv, 25, attachment_uri);
				thumbnail.execute();
			}

		} else if (selectedExpense_oldAPI != null) {
			topText.setText(R.string.edit_an_expense);

			stateIsSet = false;
			fillViewWithExpense_OldAPI(selectedExpense_oldAPI);
			editExpenseController.setExpenseId(selectedExpense_oldAPI.getIdExpense());

			//if expense contains an attachment load it
			if (selectedExpense_oldAPI.getAttachment() != null) {

				// The old API reads its web base from shared preferences under MODE_KEY. If that
				// key is missing, the empty default just removes the server prefix.
				SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.miralin.MainActivity", Context.MODE_PRIVATE);
				String mode = sharedPreferences.getString(MainActivity_OldAPI.MODE_KEY, "");

				selectedExpense_oldAPI.getAttachment().setPath(selectedExpense_oldAPI.getAttachment().getPath().replace("/usr/local/tomcat/webapps", mode));
				attachment_uri = Uri.parse(selectedExpense_oldAPI.getAttachment().getPath());
				Console.writeToLogs("File", "Uri get");

				loading_dialog = new Loading_Dialog(getContext(), getString(R.string.loading_attachment));
				loading_dialog.show();
				CreateThumbnail thumbnail = new CreateThumbnail(attachment_imv, 25, attachment_uri);
				thumbnail.execute();
			}
		}

		return view;
	}

	/**
	 * Copies every form value into the controller. Save and delete call it first, because cost and
	 * comment have no listener pushing them as they change.
	 */
	private void updateExpenseFields() {
		if (MainActivity.usingOldAPI && ((EditExpensesController_OldAPI) editExpenseController).getExpenseId() != -1)
			((EditExpensesController_OldAPI) editExpenseController).setExpenseId(((EditExpensesController_OldAPI) editExpenseController).getExpenseId());

		//set the category name
		editExpenseController.setCategory(categoryList.get(category_spinner.getSelectedItemPosition()));

		// Old-API requests also carry the current contact and the vehicle of the activity's
		// selected GPS unit.
		if (MainActivity.usingOldAPI) {
			((EditExpensesController_OldAPI) editExpenseController).setContact();
			MainActivity_OldAPI act = (MainActivity_OldAPI) getActivity();
			((EditExpensesController_OldAPI) editExpenseController).setIdVehicle(act.getSelectedGps().getIdVehicule());
		}

		// An old-API expense without a stored date is given the current time.
		if (selectedExpense_oldAPI != null && selectedExpense_oldAPI.getExpenseDateTime() == null) {
			((EditExpensesController_OldAPI) editExpenseController).setDate(new Date(Calendar.getInstance().getTimeInMillis()));
		}

		//set the state ISO
		switch (country_spinner.getSelectedItemPosition()) {
			case 0:
				editExpenseController.setState(Provinces.values()[state_spinner.getSelectedItemPosition() + 1].getId());
				break;
			case 1:
				editExpenseController.setState(States.values()[state_spinner.getSelectedItemPosition() + 1].getId());
				break;
			case 2:
				editExpenseController.setState(Regions.values()[state_spinner.getSelectedItemPosition() + 1].getId());
				break;
		}

		// Empty fields, or a field holding only ".", count as 0.
		editExpenseController.setCost(getEditTextDouble(subtotal_edt), getEditTextDouble(tax1_edt), getEditTextDouble(tax2_edt), getEditTextDouble(total_edt));
		editExpenseController.setComment(comments_edt.getText().toString());
		editExpenseController.setApproved(approved_chbx.isChecked());
	}

	public void refresh() {
		if (expensesListController != null)
			expensesListController.refresh();
	}

	/**
	 * Derives the currency from a state code by checking which enum contains it. Canada is checked
	 * first, so a code found in two enums resolves to Canada. A code found in none also gives
	 * Canadian currency. The four currency labels change only when the code is non-null.
	 */
	public void setCurrency(String country) {
		currency = DEFAULT_CURRENCY;

		if (country != null) {
			if (isInCanada(country))
				currency = Country.CANADA.getCurrency();
			else if (isInUSA(country))
				currency = Country.UNITED_STATE.getCurrency();
			else if (isInFrance(country))
				currency = Country.FRANCE.getCurrency();
			else
				currency = Country.CANADA.getCurrency();

			subCurrency.setText(currency);
			tax1Currency.setText(currency);
			tax2Currency.setText(currency);
			totalCurrency.setText(currency);
		} else {
			Console.writeToLogs("setCurrency", "Country null");
		}
	}

	/**
	 * Check if the selected state is in USA
	 *
	 * @param country : code of the selected state
	 * @return true : USA
	 * false : not USA
	 */
	private boolean isInUSA(String country) {
		for (States state : States.values()) {
			if (state.getId().equals(country)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the selected state is in Canada
	 *
	 * @param country : code of the selected state
	 * @return true : Canada
	 * false : not Canada
	 */
	private boolean isInCanada(String country) {
		for (Provinces province : Provinces.values()) {
			if (province.getId().equals(country)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the selected state is in France
	 *
	 * @param country : code of the selected state
	 * @return true : France
	 * false : not France
	 */
	private boolean isInFrance(String country) {
		for (Regions region : Regions.values()) {
			if (region.getId().equals(country)) {
				return true;
			}
		}
		return false;
	}

	public void setExpensesListController(ExpensesController_OldAPI controller) {
		expensesListController = controller;
	}

	public String getCurrentPhotoPath() {
		return currentPhotoPath;
	}

	/**
	 * Hides any loading dialog still on screen and shows the tab bar again, which onCreateView had
	 * hidden.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoadingDialog();
		((MainActivity) getActivity()).getTabLayout().setVisibility(View.VISIBLE);
	}

	/**
	 * Takes effect only if called before onCreateView, which is where the form is filled from
	 * selectedExpense.
	 */
	public void setExpenseToEdits(Expense editedExpense) {
		selectedExpense = editedExpense;
	}

	/**
	 * The controller must already exist and be the old-API type, so setListener has to run first
	 * in old-API mode.
	 */
	public void setExpenseToEdits_OldAPI(Expense_oldApi editedExpense) {
		this.selectedExpense_oldAPI = editedExpense;

		((EditExpensesController_OldAPI) editExpenseController).setCurrentExpense(editedExpense);
	}

	public void showLoadingDialog() {
		if (loading_dialog != null) {
			loading_dialog.show();
		}
	}

	public void hideLoadingDialog() {
		if (loading_dialog != null) {
			loading_dialog.hide();
		}
	}

	/**
	 * Change the view based on the fields in the expense
	 *
	 * @param expense : expense chosen
	 */
	private void fillViewWithExpense_OldAPI(Expense_oldApi expense) {

		// Stored payment codes map to buttons: 1 credit, 2 cash, 3 and 4 other, 5 interact.
		// callOnClick runs paymentListener, which highlights the button and pushes the method. Any
		// other code leaves no method selected.
		switch (expense.getPaymentMethod()) {
			case 1:
				credit_method_btn.callOnClick();
				break;
			case 2:
				cash_method_btn.callOnClick();
				break;
			case 3:
				other_method_btn.callOnClick();
				break;
			case 4:
				other_method_btn.callOnClick();
				break;
			case 5:
				interact_method_btn.callOnClick();
				break;
		}

		// Null or zero amounts leave their field empty. Each text set here fires
		// FractionTextWatcher, which rewrites the total from the three fields.
		if (selectedExpense_oldAPI.getSubTotal() != null && selectedExpense_oldAPI.getSubTotal() != 0.0)
			subtotal_edt.setText(roundForTextView(selectedExpense_oldAPI.getSubTotal()));

		if (selectedExpense_oldAPI.getTax1() != null && selectedExpense_oldAPI.getTax1() != 0.0)
			tax1_edt.setText(roundForTextView(selectedExpense_oldAPI.getTax1()));

		if (selectedExpense_oldAPI.getTax2() != null && selectedExpense_oldAPI.getTax2() != 0.0)
			tax2_edt.setText(roundForTextView(selectedExpense_oldAPI.getTax2()));

		// The total is set last so that the stored cost replaces the sum the watchers wrote.
		if (selectedExpense_oldAPI.getCost() != null && selectedExpense_oldAPI.getCost() != 0.0)
			total_edt.setText(roundForTextView(selectedExpense_oldAPI.getCost()));

		approved_chbx.setChecked(expense.isApproved());

		// Turns the stored category id into its localized name, then finds that name's position in
		// the sorted categoryList. If the name is not found, categoryId stays -1.
		String selectedCategory = "";
		int categoryId = -1;
		for (int i = 0; i <= Category.values().length - 1; i++) {
			if (Category.values()[i].getIdMiralin() == expense.getIdCategory()) {
				selectedCategory = getResources().getString(Category.values()[i].getStringResourceId());
			}
		}

		if (!selectedCategory.equals("") && !categoryList.isEmpty()) {
			for (int i = 0; i <= categoryList.size() - 1; i++) {
				if (selectedCategory.equals(categoryList.get(i))) {
					categoryId = i;
				}
			}
		} else {
			categoryId = -1;
		}
		category_spinner.setSelection(categoryId);

		comments_edt.setText(expense.getOther());

		// The vehicle spinner follows the activity's vehicle list order, so the last index with a
		// matching id wins.
		if (expense.getIdVehicule() != null && expense.getIdVehicule() != -1) {
			for (int i = 0; i < activity.getVehicles().size(); i++) {
				if (activity.getVehicles().get(i).getId() == expense.getIdVehicule()) {
					cars_spinner.setSelection(i);
				}
			}
		}

		// The driver is looked up only under the same vehicle-id test. Matching is against the
		// activity's contact list.
		if (expense.getIdVehicule() != null && expense.getIdVehicule() != -1) {
			for (int i = 0; i < activity.getContacts().size(); i++) {
				if (activity.getContacts().get(i).getId() == expense.getIdContact()) {
					driver_spinner.setSelection(i);
				}
			}
		}

		// The attachment path is given to the controller as a file URI.
		if (expense.getAttachment() != null) {

			File myFile = new File(expense.getAttachment().getPath());

			((EditExpensesController_OldAPI) editExpenseController).setAttachmentUri(Uri.fromFile(myFile));
		}

		// An expense without a stored date shows, and takes, the current time.
		Calendar cal = Calendar.getInstance();
		if (expense.getExpenseDateTime() != null)
			cal.setTimeInMillis(expense.getExpenseDateTime());


		int month = cal.get(Calendar.MONTH) != Calendar.DECEMBER ? cal.get(Calendar.MONTH) + 1 : 12;

		date_tev.setText(cal.get(Calendar.YEAR) + "." + month + "." + cal.get(Calendar.DAY_OF_MONTH));
		// The controller gets the same date that is displayed. When no date is stored, that is the
		// current time.
		editExpenseController.setDate(cal.getTime());

		// Records where the state should end up. The country selection made inside
		// setCountry_OldAPI rebuilds the state list, and the state listener then restores this
		// position.
		statePosition = setCountry_OldAPI(expense);

		// Local preview. For an attachment, onCreateView then starts CreateThumbnail, whose result
		// replaces this image when it finishes.
		if (expense.getAttachment() != null) {
			Uri imageUri = Uri.fromFile(new File(expense.getAttachment().getPath()));
			attachment_imv.setImageURI(imageUri);
		}
	}

	/**
	 * Always two decimals, with '.' as the decimal mark and no grouping, so that
	 * convertStringToFloat reads it back. For example 1234.5 gives "1234.50".
	 */
	private String roundForTextView(double input) {
		// DecimalFormat rounds half-even by default, so 0.125 gives "0.12" and 0.135 gives about
		// "0.14".
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
		df.setGroupingUsed(false);
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		return df.format(input);
	}


	/**
	 * Change the view based on the fields in the expense
	 *
	 * @param expense : expense chosen
	 */
	private void fillViewWithExpense(Expense expense) {
		// Uses the same code-to-button mapping as fillViewWithExpense_OldAPI. The amounts below
		// then drive the total through the watchers.
		switch (expense.getPaymentMethod()) {
			case 1:
				credit_method_btn.callOnClick();
				break;
			case 2:
				cash_method_btn.callOnClick();
				break;
			case 3:
				other_method_btn.callOnClick();
				break;
			case 4:
				other_method_btn.callOnClick();
				break;
			case 5:
				interact_method_btn.callOnClick();
				break;
		}

		// The tax and subtotal texts come from toString, and each one fires FractionTextWatcher.
		// No stored total is written, so the total field ends up as subtotal plus both taxes with
		// two decimals.
		tax1_edt.setText(expense.getTax1().toString());
		tax2_edt.setText(expense.getTax2().toString());
		subtotal_edt.setText(expense.getSubTotal().toString());
		approved_chbx.setChecked(expense.getApproved());

		// The spinner list is sorted by localized name, so the category is found by its name.
		for (Category category : Category.values())
			if (category.getIdMiralin() == expense.getCategoryId())
				category_spinner.setSelection(categoryList.indexOf(getResources().getString(category.getStringResourceId())));

		comments_edt.setText(expense.getComment());

		// Old-API hosts match against the GPS list by vehicle id, other hosts against the vehicle
		// list. The last match wins in both cases.
		if (expense.getIdVehicule() != null && expense.getIdVehicule() != -1) {
			if (MainActivity.usingOldAPI) {
				MainActivity_OldAPI act = (MainActivity_OldAPI) activity;
				for (int i = 0; i < act.getGpsList().size(); i++) {
					if (act.getGpsList().get(i).getIdVehicule() == expense.getIdVehicule()) {
						cars_spinner.setSelection(i);
					}
				}
			} else {
				for (int i = 0; i < activity.getVehicles().size(); i++) {
					if (activity.getVehicles().get(i).getId() == expense.getIdVehicule()) {
						cars_spinner.setSelection(i);
					}
				}
			}
		}

		if (expense.getIdVehicule() != null && expense.getIdVehicule() != -1) {
			for (int i = 0; i < activity.getContacts().size(); i++) {
				if (activity.getContacts().get(i).getId() == expense.getIdContact()) {
					driver_spinner.setSelection(i);
				}
			}
		}

		// The new-API controller receives the attachment together with a context, unlike the
		// old-API fill path.
		if (expense.getAttachment() != null) {

			File myFile = new File(expense.getAttachment().getPath());
			editExpenseController.setAttachment(getContext(), Uri.fromFile(myFile));
		}

		// The expense date is epoch milliseconds. It is shown as year.month.day and passed to the
		// controller.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(expense.getDate());

		int month = cal.get(Calendar.MONTH) != Calendar.DECEMBER ? cal.get(Calendar.MONTH) + 1 : 12;

		date_tev.setText(cal.get(Calendar.YEAR) + "." + month + "." + cal.get(Calendar.DAY_OF_MONTH));
		editExpenseController.setDate(new Date(expense.getDate()));

		statePosition = setCountry(expense);

		if (expense.getComment() != null) {
			comments_edt.setText(expense.getComment());
		}


		if (expense.getAttachment() != null) {

			Uri imageUri = Uri.fromFile(new File(expense.getAttachment().getPath()));
			attachment_imv.setImageURI(imageUri);
		}
	}

	/**
	 * set the country and state of the expense
	 *
	 * @param expense : expense in edit
	 * @return : position of the state in the list
	 */
	private int setCountry_OldAPI(Expense_oldApi expense) {
		// Searches States, then Provinces, then Regions for the stored state code, and stops at
		// the first hit. It selects that country position (1, 0 or 2) and returns the index minus
		// one, which is the state spinner position. Example: a code at Provinces index 4 selects
		// country 0 and returns 3. With no match it returns 0 and the country is left unchanged. A
		// match at index 0 returns -1, which the state listener treats as nothing to restore.
		boolean isFound = false;
		int state = 0;

		for (int i = 0; i < States.COUNT.ordinal(); i++) {
			if (States.values()[i].getId().equals(expense.getState())) {
				country_spinner.setSelection(1);
				isFound = true;
				state = i - 1;
				break;
			}
		}

		if (!isFound) {
			for (int i = 0; i < Provinces.COUNT.ordinal(); i++) {
				if (Provinces.values()[i].getId().equals(expense.getState())) {
					country_spinner.setSelection(0);
					isFound = true;
					state = i - 1;
					break;
				}
			}

			if (!isFound) {
				for (int i = 0; i < Regions.COUNT.ordinal(); i++) {
					if (Regions.values()[i].getId().equals(expense.getState())) {
						country_spinner.setSelection(2);
						isFound = true;
						state = i - 1;
						break;
					}
				}
			}
		}

		return state;
	}

	/**
	 * set the country and state of the expense
	 *
	 * @param expense : expense in edit
	 * @return : position of the state in the list
	 */
	private int setCountry(Expense expense) {
		// Same search order and return rule as setCountry_OldAPI, reading the state code of a
		// new-API expense.
		boolean isFound = false;
		int state = 0;

		for (int i = 0; i < States.COUNT.ordinal(); i++) {
			if (States.values()[i].getId().equals(expense.getState())) {
				country_spinner.setSelection(1);
				isFound = true;
				state = i - 1;
				break;
			}
		}

		if (!isFound) {
			for (int i = 0; i < Provinces.COUNT.ordinal(); i++) {
				if (Provinces.values()[i].getId().equals(expense.getState())) {
					country_spinner.setSelection(0);
					isFound = true;
					state = i - 1;
					break;
				}
			}

			if (!isFound) {
				for (int i = 0; i < Regions.COUNT.ordinal(); i++) {
					if (Regions.values()[i].getId().equals(expense.getState())) {
						country_spinner.setSelection(2);
						isFound = true;
						state = i - 1;
						break;
					}
				}
			}
		}

		return state;
	}

	/**
	 * The new-API controller gets the listener right away. In old-API mode the controller is built
	 * with the current contact's id, the listener is only stored here, and the activity field is
	 * set because onCreateView has not run yet.
	 */
	public void setListener(ExpenseServiceTask.expenseServiceListener listener, MainActivity_OldAPI activity) {
		this.listener = listener;
		if (!MainActivity.usingOldAPI) {
			editExpenseController = new Edit_Expense_Controller(this, activity);
			editExpenseController.setListener(listener);
		}else{
			this.activity = activity;
			editExpenseController = new EditExpensesController_OldAPI(this, activity, activity.getCurrentContact_oldAPI().getIdContact());
		}
	}

	/**
	 * Set the payment method listener.
	 *
	 * @param view : current view
	 */
	private void setPaymentMethod(View view) {
		cash_method_btn = view.findViewById(R.id.cash_method);
		interact_method_btn = view.findViewById(R.id.interact_method);
		credit_method_btn = view.findViewById(R.id.credit_method);
		other_method_btn = view.findViewById(R.id.other_method);

		cash_method_btn.setOnClickListener(paymentListener);
		interact_method_btn.setOnClickListener(paymentListener);
		credit_method_btn.setOnClickListener(paymentListener);
		other_method_btn.setOnClickListener(paymentListener);

		cash_stroke_btn = view.findViewById(R.id.cash_stroke);
		interact_stroke_btn = view.findViewById(R.id.interact_stroke);
		credit_stroke_btn = view.findViewById(R.id.credit_stroke);
		other_stroke_btn = view.findViewById(R.id.other_stroke);
	}

	/**
	 * Listener of the payment method. Change the selected payment method
	 */
	View.OnClickListener paymentListener = new View.OnClickListener() {
		// Resets all four outlines to grey, then outlines the clicked button. It stores that
		// button's PAIEMENT_METHODS ordinal in both the controller and paymentMethod.
		@Override
		public void onClick(View view) {
			setDefaultBackgroundMethods();

			if (view.getId() == cash_method_btn.getId()) {
				cash_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_blue));
				editExpenseController.setPaymentMethod(Expense.PAIEMENT_METHODS.CASH.ordinal());
				paymentMethod = Expense.PAIEMENT_METHODS.CASH.ordinal();
			} else if (view.getId() == interact_method_btn.getId()) {
				interact_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_blue));
				editExpenseController.setPaymentMethod(Expense.PAIEMENT_METHODS.INTERACT.ordinal());
				paymentMethod = Expense.PAIEMENT_METHODS.INTERACT.ordinal();
			} else if (view.getId() == credit_method_btn.getId()) {
				credit_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_blue));
				editExpenseController.setPaymentMethod(Expense.PAIEMENT_METHODS.CREDIT.ordinal());
				paymentMethod = Expense.PAIEMENT_METHODS.CREDIT.ordinal();
			} else if (view.getId() == other_method_btn.getId()) {
				other_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_blue));
				editExpenseController.setPaymentMethod(Expense.PAIEMENT_METHODS.OTHER.ordinal());
				paymentMethod = Expense.PAIEMENT_METHODS.OTHER.ordinal();
			}
		}
	};

	/**
	 * Remove selected style of theis image button
	 */
	private void setDefaultBackgroundMethods() {
		cash_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_grey_stroke));
		interact_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_grey_stroke));
		credit_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_grey_stroke));
		other_stroke_btn.setBackground(getResources().getDrawable( R.drawable.round_grey_stroke));
	}

	/**
	 * Set the expense details listener
	 *
	 * @param view : current view
	 */
	private void setDetailsSection(View view) {
		// Needs the controller to exist, because the vehicle spinner is filled from the
		// controller's vehicle descriptions.
		category_spinner = view.findViewById(R.id.spr_category);
		cars_spinner = view.findViewById(R.id.spr_vehicle);
		date_tev = view.findViewById(R.id.tev_date);
		quantity_llyt = view.findViewById(R.id.llyt_expense_carburant);
		quantity_tev = view.findViewById(R.id.edt_carburant_quantity);
		quantity_tev.addTextChangedListener(quantityTextWatcher);
		//load categories
		ArrayAdapter vehicle_adapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, editExpenseController.getVehiclesDescription());
		cars_spinner.setAdapter(vehicle_adapter);
		driver_spinner = view.findViewById(R.id.spr_driver);

		// Category index 0 is skipped, so the list holds every other category's localized name.
		categoryList = new ArrayList<>();
		for (int i = 1; i < Category.values().length; i++) {
			String category = getResources().getString(Category.values()[i].getStringResourceId());
			categoryList.add(category);
		}
		// Case-insensitive order. Names that compare equal keep their enum order, because
		// Collections.sort is stable.
		Collections.sort(categoryList,new Comparator() {
			public int compare(Object o1, Object o2) {
				String x1 = (String) o1;
				String x2 = (String) o2;
				int sComp = x1.compareToIgnoreCase(x2);
				if (sComp != 0) {
					return sComp;
				}
				return sComp;
			}
		});
		ArrayAdapter category_adapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, categoryList);

		//load drivers
		driver_spinner.setEnabled(false);
		//Connected driver is set by default and drivers list is disabled.
		ArrayList<String> currentDrivers = new ArrayList<>();

        // The driver list holds a single name: the authenticated new-API contact, or else the
        // old-API contact's full name. If the cast or the lookup throws, the list stays empty.
        if (activity.getAuthenticateContact() != null) {
            currentDrivers.add(activity.getAuthenticateContact().getFirstName() + " " + activity.getAuthenticateContact().getLastName());
        } else try {
            MainActivity_OldAPI act = (MainActivity_OldAPI) activity;
            currentDrivers.add(act.getCurrentContact_oldAPI().getFullName());
        } catch (Exception e) {

        }

		ArrayAdapter driver_adapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, currentDrivers);
		driver_spinner.setAdapter(driver_adapter);
		driver_spinner.setSelection(0);

		// In old-API mode, preselects a vehicle whose model is "android" or "mobile". The last
		// match wins.
		if (MainActivity.usingOldAPI) {
			MainActivity_OldAPI gpsActivity = (MainActivity_OldAPI) activity;
			for (int i = 0; i < gpsActivity.getGpsList().size(); i++) {
				if (gpsActivity.getGpsList().get(i).getModel().toLowerCase().equals("android") ||
						gpsActivity.getGpsList().get(i).getModel().toLowerCase().equals("mobile"))
					cars_spinner.setSelection(i);
			}
		}
		cars_spinner.setEnabled(false); //Same as above for Driver list.

		category_spinner.setAdapter(category_adapter);
		// Each selection pushes the localized category name to the controller. The fuel quantity
		// row is shown only while the fuel category is selected.
		category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				editExpenseController.setCategory(categoryList.get(position));

				//if the category selected was FUEL, then show the fuel quantity layout
				if (checkForFuel(categoryList.get(position))) {
					quantity_llyt.setVisibility(View.VISIBLE);
				} else {
					if (quantity_llyt.getVisibility() == View.VISIBLE)
						quantity_llyt.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		date_tev.setOnClickListener(dateListener);
	}

	/**
	 * Pushes each fuel quantity that parses. Text that Double.valueOf rejects, including empty
	 * text, is logged, and the controller keeps its previous value.
	 */
	TextWatcher quantityTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				editExpenseController.setFuelQuantity(Double.valueOf(s.toString()));
			} catch (NumberFormatException e) {
				Console.writeToLogs("afterTextChanged", "Value could not be convert");
			}
		}
	};

	/**
	 * check if category is carburant
	 *
	 * @param category : name of the category chose in the dropdown menu
	 * @return true : the category is Carburant
	 * false : the category is not Carburant
	 */
	private boolean checkForFuel(String category) {

		// Reverse lookup from a localized name to a category id, skipping index 0. If two
		// categories share a name, the last one wins.
		int categoryId = -1;

		for (int i = 1; i <= Category.values().length - 1; i++) {
			if (getContext().getResources().getString(Category.values()[i].getStringResourceId()).equals(category))
				categoryId = Category.values()[i].getIdMiralin();
		}

		if (categoryId != Category.FUEL.getIdMiralin()) {
			return false;
		}
		return true;
	}

	/**
	 * Set the localization of the expense
	 *
	 * @param view : current view
	 */
	private void setLocalisation(View view) {
		// The country list skips index 0 and stops before COUNT. Spinner position p is therefore
		// Country.values()[p + 1], which is why the comparisons below use ordinal() - 1.
		country_spinner = view.findViewById(R.id.spr_country);
		state_spinner = view.findViewById(R.id.spr_state);

		ArrayList<String> countries = new ArrayList();

		for (int i = 1; i < Country.COUNT.ordinal(); i++) {
			countries.add(Country.values()[i].toStringEn());
		}
		final ArrayAdapter country_adapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, countries);
		country_spinner.setAdapter(country_adapter);

		// Each country change builds a new state list and adapter and installs a new state
		// listener. The new adapter moves the state selection back to its first entry.
		country_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, final int countryPosition, long l) {

				ArrayList<String> states = new ArrayList();

				if (countryPosition == Country.CANADA.ordinal() - 1) {
					for (int i = 1; i < Provinces.COUNT.ordinal(); i++) {
						states.add(Provinces.values()[i].toStringEn());
					}
				} else if (countryPosition == Country.UNITED_STATE.ordinal() - 1) {
					for (int i = 1; i < States.COUNT.ordinal(); i++) {
						states.add(States.values()[i].toStringEn());
					}
				} else if (countryPosition == Country.FRANCE.ordinal() - 1) {
					for (int i = 1; i < Regions.COUNT.ordinal(); i++) {
						states.add(Regions.values()[i].toStringEn());
					}
				}

				ArrayAdapter state_adapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, states);
				state_spinner.setAdapter(state_adapter);
				if (selectedExpense_oldAPI == null && selectedExpense == null) {
					state_spinner.setSelection(9); //Set the currency to CAD by default
				}
				//listener on the state spinner
				state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

						// Position p maps to values()[p + 1] of the chosen country's enum. The
						// currency is then recomputed from the resulting code. Example: editing
						// with statePosition 5, the reset fires position 0 first; since 5 differs
						// and stateIsSet is false, the flag is set and the spinner is moved to 5.
						// That fires again and pushes the right code and currency.
						switch (country_spinner.getSelectedItemPosition()) {
							case 0:
								editExpenseController.setState(Provinces.values()[position + 1].getId());
								break;
							case 1:
								editExpenseController.setState(States.values()[position + 1].getId());
								break;
							case 2:
								editExpenseController.setState(Regions.values()[position + 1].getId());
								break;
						}

						setCurrency(editExpenseController.getState());
						if (statePosition != -1 && statePosition != position && !stateIsSet) {
							stateIsSet = true;
							state_spinner.setSelection(statePosition);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

	}

	/**
	 * Set the cost section of the expense
	 *
	 * @param view : current view
	 */
	private void setCostSection(View view) {
		// Subtotal and both taxes get a FractionTextWatcher that recomputes the total and trims
		// the field. The total gets only the trimming watcher, so typing a total leaves the other
		// fields alone.
		subtotal_edt = view.findViewById(R.id.edt_subtotal);
		subtotal_edt.setClickable(false);
		tax1_edt = view.findViewById(R.id.edt_tax_1);
		tax2_edt = view.findViewById(R.id.edt_tax_2);
		total_edt = view.findViewById(R.id.edt_total);

		subtotal_edt.addTextChangedListener(new FractionTextWatcher(subtotal_edt));
		total_edt.addTextChangedListener(totalCostWatcher);
		tax1_edt.addTextChangedListener(new FractionTextWatcher(tax1_edt));
		tax2_edt.addTextChangedListener(new FractionTextWatcher(tax2_edt));

		approved_chbx = view.findViewById(R.id.chkb_approved);
		approved_chbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				editExpenseController.setApproved(isChecked);
			}
		});
	}

	/**
	 * Empty text or a lone "." gives 0 without parsing. Any other text goes through
	 * convertStringToFloat, which also gives 0 for text it cannot parse. The value passes through
	 * float, so 0.1 comes back as about 0.10000000149.
	 */
	private double getEditTextDouble(EditText editText) {
		String value = editText.getText().toString();

		double valueDouble = 0;

		if(value != null && !value.equals("") && !value.equals(".")) {
			valueDouble = convertStringToFloat(value);
		}

		return valueDouble;
	}

	/**
	 * Set the first empty cost field to 0
	 */
	@Deprecated
	private void setDefaultCostValue() {
		// Fills only the first empty field, checking subtotal, then tax 1, then tax 2.
		if (subtotal_edt.getText().toString().equals("")) {
			subtotal_edt.setText("0");
			subtotal_edt.setSelection(subtotal_edt.getText().length());
		} else if (tax1_edt.getText().toString().equals("")) {
			tax1_edt.setText("0");
		} else if (tax2_edt.getText().toString().equals("")) {
			tax2_edt.setText("0");
		}
	}

	/**
	 * When more than two digits follow the point, rounds the total to two places and rewrites the
	 * field. The rewrite runs this watcher again, but with exactly two digits it stops there.
	 * Example: "12.345" times 100 is about 1234.5, which rounds to 1235 and gives "12.35".
	 */
	TextWatcher totalCostWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString();
			int idx = value.indexOf(".");

			// A leading point gets a 0 prefix, but idx is not moved. So ".12" counts three digits
			// and is rewritten as "0.12".
			if (idx == 0) {
				value = "0" + value;
			}
			if (idx > -1) {
				int digits = value.length() - 1 - idx;

				// always 2 digits after point
				if (digits > 2) {
					float parsed = convertStringToFloat(value);
					parsed = Math.round(100 * parsed) / 100f;

					// String.format uses the default locale, so a decimal comma is turned back
					// into a point.
					total_edt.setText(String.format("%.2f", parsed).replace(",", "."));
					total_edt.setSelection(total_edt.getText().length());  // keep cursor at end
				}
			}
		}
	};

	/**
	 * Listen to the date edit text. When clicking show the calendar
	 * and able the change the date of the expense
	 */
	private View.OnClickListener dateListener = new View.OnClickListener() {
		// The picker opens on today. The latest selectable day is now, and the earliest is the
		// first day of the year set on c.
		@Override
		public void onClick(View v) {
			//get the current date
			final Calendar cal = Calendar.getInstance();
			Calendar minCalendar = Calendar.getInstance();
			minCalendar.setTimeInMillis(cal.getTimeInMillis());
			minCalendar.add(Calendar.MONTH, 1);

			//open the calendar on the current date
			DatePickerDialog picker = new DatePickerDialog(getContext(), datePickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			//set the max date to today
			picker.getDatePicker().setMaxDate(new Date().getTime());
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, 2008);
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			picker.getDatePicker().setMinDate(c.getTimeInMillis());
			picker.show();
		}
	};

	/**
	 * get the data selected in the calendar and set it to the expense fragment
	 */
	DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {

			// c keeps the current time of day, so the stored Date is the chosen day at the time of
			// picking.
			Calendar c = Calendar.getInstance();
			view.setMaxDate(Calendar.getInstance().getTimeInMillis());
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);

			int month = c.get(Calendar.MONTH) != Calendar.DECEMBER ? c.get(Calendar.MONTH) + 1 : 12;

			date_tev.setText(c.get(Calendar.YEAR) + "." + month + "." + c.get(Calendar.DAY_OF_MONTH));
			if (!MainActivity.usingOldAPI)
				editExpenseController.setDate(new Date(c.getTimeInMillis()));
			else {
				editExpenseController.setDate(new Date(c.getTimeInMillis()));
			}
		}
	};

	/**
	 * Set extra details of the expense
	 *
	 * @param view : current view
	 */
	private void setExtraSection(View view) {
		// The done action on the comment keyboard only closes input. The comment reaches the
		// controller only when updateExpenseFields runs.
		comments_edt = view.findViewById(R.id.tev_exp_comments);
		comments_edt.setImeOptions(EditorInfo.IME_ACTION_DONE);

		attachment_imv = view.findViewById(R.id.imv_exp_attachment);
		attachment_imv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Attachment_Dialog attachment_dialog = null;
				// The dialog is built in either mode but shown only when usingOldAPI is set.
				if (MainActivity.usingOldAPI) {
					attachment_dialog = new Attachment_Dialog(Edit_Expense_Fragment.this, getContext(), attachment_uri, true, true, activity);
				} else {
					attachment_dialog = new Attachment_Dialog(Edit_Expense_Fragment.this, getContext(), attachment_uri, true, true, activity);
				}


				if (MainActivity.usingOldAPI) {
					attachment_dialog.show();
				}
			}
		});
	}

	/**
	 * set the expense saved to the old API edit
	 *
	 * @param currentExpense : expense to edit in the old Api
	 */
	public void setCurrentExpense_oldAPI(Expense_oldApi currentExpense) {
		// A null expense is ignored, and the fragment and controller keep what they had.
		if (currentExpense != null) {
			selectedExpense_oldAPI = currentExpense;
			((EditExpensesController_OldAPI) editExpenseController).setCurrentExpense(currentExpense);
		}
	}

	/**
	 * get the attachment
	 *
	 * @return : attachment of the expense
	 */
	public Uri getAttachment_uri() {
		return attachment_uri;
	}

	/**
	 * set the current path to the attachement picked in the
	 * gallery
	 *
	 * @param currentPhotoPath : photo path
	 */
	public void setCurrentPhotoPath(String currentPhotoPath) {
		this.currentPhotoPath = currentPhotoPath;
	}

	/**
	 * set the path of the preview attachement after the user picked an picture
	 *
	 * @param requestCode :  2345 : picture picked using the camera
	 *                    4567 : picture picked in the gallery
	 * @param resultCode  : enabling or not
	 * @param data        : data of the intent result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A controller is built here only if it is missing, so the expense being edited is kept.
		if (editExpenseController == null && !MainActivity.usingOldAPI) {
			editExpenseController = new Edit_Expense_Controller(this, activity);
			editExpenseController.setListener(listener);
		}
		else if (editExpenseController == null && MainActivity.usingOldAPI) {
			MainActivity_OldAPI act = (MainActivity_OldAPI) activity;
			editExpenseController = new EditExpensesController_OldAPI(this, activity, act.getCurrentContact_oldAPI().getIdContact());
			editExpenseController.setListener(listener);
		}

		// Camera result: cost and category go to the controller first. The photo is then decoded
		// from currentPhotoPath, which must already be set through setCurrentPhotoPath. A file
		// provider URI replaces attachment_uri only if decoding worked.
		if (resultCode == Activity.RESULT_OK && requestCode == 2345) {

			setCurrentExpenseFromCamera();

			File myFile = new File(currentPhotoPath);

			Bitmap myBitmap = null;
			try {
				myBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.fromFile(myFile));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (myBitmap != null) {
				attachment_uri = FileProvider.getUriForFile(
						getContext(),
						"miralin.com.miralin.Tools.GenericFileProvider",
						myFile);
			}

			if (myBitmap != null)
				attachment_imv.setImageBitmap(myBitmap);


			// The old-API controller also needs the old-API user and a trailing 0. The new-API
			// controller takes only the context and URI.
			if (MainActivity.usingOldAPI) {
				((EditExpensesController_OldAPI) editExpenseController).setAttachment(getContext(), attachment_uri, ((MainActivity_OldAPI) activity).getUserOldAPI(), 0);
			}
			else
				editExpenseController.setAttachment(getContext(), attachment_uri);
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 4567 ){

			// Gallery result: the picked content URI is shown directly and resolved to a file path
			// for currentPhotoPath. With no data intent, pickedUri stays null and null is passed
			// to the controller.
			Uri pickedUri = null;
			if(data != null){
				pickedUri = data.getData();

				attachment_imv.setImageURI(pickedUri);

				try {
					currentPhotoPath = getFilePath(getContext(), pickedUri);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}

			if (MainActivity.usingOldAPI) {
				((EditExpensesController_OldAPI) editExpenseController).setAttachment(getContext(), pickedUri, ((MainActivity_OldAPI) activity).getUserOldAPI(), 0);
			}
			else
				editExpenseController.setAttachment(getContext(), pickedUri);
		}
	}

	/**
	 * Resolves a URI to a filesystem path. External storage documents map to the storage root plus
	 * the part after the colon, so "primary:DCIM/a.jpg" gives root + "/DCIM/a.jpg". A downloads id
	 * becomes a public downloads content URI. A media document becomes its media collection,
	 * queried by _id. Content URIs are then queried for the DATA column, file URIs return their
	 * path, and anything else gives null.
	 */
	public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if (isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				uri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
			} else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];
				if ("image".equals(type)) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[]{split[1]};
			}
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// For the photos provider, the last path segment is returned instead of a queried
			// column.
			if (isGooglePhotosUri(uri)) {
				return uri.getLastPathSegment();
			}
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				// Any failure in the query, including a null cursor or a missing column, is caught
				// and the method falls through to null.
				cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * get all the information of a category selected in the expense
	 * fragment in the edit expense controller
	 */
	private void setCurrentExpenseFromCamera() {
		// Maps the spinner position to Category.values()[position + 1] and passes that enum's name
		// as the category.
		editExpenseController.setCost(getEditTextDouble(subtotal_edt), getEditTextDouble(tax1_edt), getEditTextDouble(tax2_edt), getEditTextDouble(total_edt));
		editExpenseController.setCategory(Category.values()[category_spinner.getSelectedItemPosition() + 1].name());
	}

	/**
	 * Turns commas into points and strips the current currency text before parsing. Any parse
	 * failure is logged and gives 0. Example: "12,5" gives 12.5.
	 */
	private float convertStringToFloat(String text) {
		if (text.contains(","))
			text = text.replace(",", ".");
		if(currency != null && text.contains(currency))
			text = text.replace(currency,"");//Remove currency
		float value = 0;
		if(text != "") {
			try {
				value = Float.parseFloat(text);
			} //Do nothing (value is set to 0 by default)
			catch (Exception e) {
				Console.writeToLogs("convertStringToFloat", "Not a Float");
			}

		}
		return value;
	}

	/**
	 * Recomputes total = subtotal + tax1 + tax2 on every change and writes it with two decimals,
	 * which also fires totalCostWatcher. It then trims its own field to two decimals if needed.
	 * Example: subtotal 10 and tax 1 of 1.5 write "11.50" into the total.
	 */
	private class FractionTextWatcher implements TextWatcher {
		private EditText editText;

		public FractionTextWatcher (EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
		}
		@Override
		public void afterTextChanged (Editable editable) {
			double total = 0;
			total = getEditTextDouble(subtotal_edt) + getEditTextDouble(tax1_edt) + getEditTextDouble(tax2_edt);
			Console.writeToLogs("afterTextChanged", "total: " + total);

			total_edt.setText(roundForTextView(total));

			String value = editable.toString();
			int idx = value.indexOf(".");

			if (idx == 0) {
				value = "0" + value;
			}
			if (idx > -1) {
				int digits = value.length() - 1 - idx;

				if (digits > 2) {
					float parsed = convertStringToFloat(value);
					parsed = Math.round(100 * parsed) / 100f;
					Log.d(".afterTextChanged()", "parsed " + String.format("%.2s", parsed));

					// always 2 digits after point
					this.editText.setText(String.format("%.2f", parsed).replace(",", "."));
					this.editText.setSelection(this.editText.getText().length());  // keep cursor at end
				}
			}
		}
	}

	/**
	 * Decodes the attachment off the main thread. URIs whose text contains the string tested below
	 * are opened as network URLs, and all others go through the content resolver. Any failure
	 * returns null, and onPostExecute then sets a null bitmap on the image view.
	 */
	private class CreateThumbnail extends AsyncTask<Object, Void, Bitmap> {

		private ImageView imageView;
		private int scale;
		private Uri uri;

		public CreateThumbnail(ImageView imageView, int scale, Uri uri){
			this.imageView = imageView;
			this.scale = scale;
			this.uri = uri;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {

			Bitmap bm = null;
			if(uri != null) {
				try {

					InputStream is;
					//If the uri contains miralin, it's a url to download the image
					if (uri.toString().indexOf("miralin") >= 0) {
						URL url = new URL(uri.toString());
						URLConnection urlConnection = url.openConnection();
						is = urlConnection.getInputStream();
					} else {
						is = getContext().getContentResolver().openInputStream(uri);
					}

					BitmapFactory.Options options = new BitmapFactory.Options();

					bm = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (FileNotFoundException e) {
					Log.e("CreateThumbnail", "FileNotFoundException " + e.toString());
				} catch (Exception e) {
					Log.e("CreateThumbnail", "Exception " + e.toString());
				}
			}

			return  bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The loading dialog opened before execute() is dismissed whether or not decoding
			// succeeded.
			if(imageView != null)
				imageView.setImageBitmap(result);
			//Hide the loading dialog box
			loading_dialog.dismiss();
		}

	}
}
