/*
 * Collects a vehicle's make, model, year, distance unit, description and odometer. On Next it
 * attaches them to the account given to the constructor and asks the LoginActivity to create the
 * account, passing this dialog along. The description is rebuilt from make, model and year on each
 * edit of those fields. The distance unit defaults to KM, or to MI when the locale country is US,
 * and Back cancels the dialog.
 */
package miralin.com.miralin.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import miralin.com.miralin.LoginActivity;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidAccount_OldApi;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidVehicle_OldApi;
import miralin.com.miralin.R;

public class Vehicle_Subscribe_dialog extends Dialog {

    private String privacy_pdf_fr = "http://www.app-vendor.example/uploads/privacy-fr.pdf";
    private String privacy_pdf_en = "http://app-vendor.example/uploads/privacy-en.pdf";

    private Context context;
    private LoginActivity activity;
    private EditText make_edt;
    private EditText model_edt;
    private EditText year_edt;
    private Spinner distance_unit_spinner;
    private EditText description_edt;
    private EditText odometer_edt;

    private AndroidAccount_OldApi androidAccount = null;
    private AndroidVehicle_OldApi androidVehicle = null;

    /**
     * Shared by the make, model and year fields.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Overwrites the description on each change, so manual edits to it are lost when any
            // of the three changes. For example, make "A", model "B" and an empty year give "A B "
            // with a trailing space.
            String make = make_edt.getText().toString();
            String model = model_edt.getText().toString();
            String year = year_edt.getText().toString();
            description_edt.setText(make + " " + model + " " + year);
            // Clears any "fill all fields" error as soon as the description is regenerated.
            if(description_edt.getError() != null) {
                description_edt.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The vehicle is built and attached before createAccount so the account it receives carries
     * the vehicle; nothing happens while a required field is empty.
     */
    private View.OnClickListener nextButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(allFieldAreFill()) {
                createAndroidVehicle();
                activity.createAccount(androidAccount, Vehicle_Subscribe_dialog.this);
            }
        }
    };

    public Vehicle_Subscribe_dialog(@NonNull Context context,
                                    int themeResId,
                                    LoginActivity activity,
                                    AndroidAccount_OldApi androidAccount) {
        super(context, themeResId);
        this.context = context;
        this.activity = activity;
        this.androidAccount = androidAccount;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicle_subscription_layout);
        this.show();

        make_edt = (EditText) findViewById(R.id.make_edt);
        model_edt = (EditText) findViewById(R.id.model_name_edt);
        year_edt = (EditText) findViewById(R.id.year_edt);
        distance_unit_spinner = (Spinner) findViewById(R.id.distance_unit_spinner);
        description_edt = (EditText) findViewById(R.id.description_edt);
        odometer_edt = (EditText) findViewById(R.id.odometer_edt);

        make_edt.addTextChangedListener(filterTextWatcher);
        model_edt.addTextChangedListener(filterTextWatcher);
        year_edt.addTextChangedListener(filterTextWatcher);

        // The order sets the positions: KM is 0 and MI is 1, which createAndroidVehicle's id check
        // relies on.
        ArrayList<String> dUnit = new ArrayList<>();
        dUnit.add("KM");
        dUnit.add("MI");

        distance_unit_spinner.setAdapter(new ArrayAdapter(context, R.layout.spinner_setting_layout, dUnit));
        String country =  context.getResources().getConfiguration().getLocales().get(0).getCountry();
        // A US country selects position 1 (MI); every other country keeps the default position 0
        // (KM).
        if(country.equals("US")) {
            distance_unit_spinner.setSelection(1);
        }
        // Recolors the selected row, which assumes spinner_setting_layout's root is a TextView.
        distance_unit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView)view).setTextColor(context.getResources().getColor(R.color.tab_grey2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(nextButtonListener);
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn_image_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel rather than dismiss, so any cancel listener on this dialog runs before it
                // closes.
                Vehicle_Subscribe_dialog.this.cancel();
            }
        });
    }

    /**
     * Checks all four fields without stopping early, so every empty one gets its error at once.
     * The odometer is not required.
     */
    private boolean allFieldAreFill() {
        boolean somethingMissing = false;

        if(make_edt.getText().length() <= 0) {
            make_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        }
        if(model_edt.getText().length() <= 0) {
            model_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        }
        if(year_edt.getText().length() <= 0) {
            year_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        }
        if(description_edt.getText().length() <= 0) {
            description_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        }
        return !somethingMissing;
    }

    /**
     * Setting these fields also fires the watcher, which fills the description with them.
     */
    private void fillFieldsForTest() {
        make_edt.setText("Mazda");
        model_edt.setText("Cx-5");
        year_edt.setText("2019");
    }

    private void createAndroidVehicle() {
        androidVehicle = new AndroidVehicle_OldApi();
        androidVehicle.setMake(make_edt.getText().toString());
        androidVehicle.setModel(model_edt.getText().toString());
        androidVehicle.setYear(year_edt.getText().toString());

        // ArrayAdapter uses the position as the item id, so id 1 means the MI entry.
        if(distance_unit_spinner.getSelectedItemId() == 1) {
            androidVehicle.setDistanceUnit("MI");
        } else {
            androidVehicle.setDistanceUnit("KM");
        }

        androidVehicle.setDescription(description_edt.getText().toString());

        // An empty odometer field is stored as an empty string.
        if(odometer_edt.getText() != null) {
            androidVehicle.setOdometer(odometer_edt.getText().toString());
        } else {
            androidVehicle.setOdometer("");
        }

        // Requires a non-null account from the constructor; the vehicle replaces whatever the
        // account held.
        androidAccount.setAndroidVehicle(androidVehicle);
    }
}
