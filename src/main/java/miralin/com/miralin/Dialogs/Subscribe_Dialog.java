/*
 * Runs a sign-up form as a dialog over LoginActivity. The constructor inflates the layout, looks
 * up each input, fills the gender and language spinners and attaches touch and click listeners.
 * Touching any field or its TextInputLayout switches the window's soft-input mode before the view
 * handles the touch. Pressing Next runs allFieldAreFill, which marks every invalid field at once.
 * Only if it passes does createAccountObject copy the inputs into an AndroidAccount_OldApi, which
 * is handed to a new Vehicle_Subscribe_dialog. The back button cancels the dialog, and tapping the
 * label beside the privacy checkbox opens a policy PDF in a browser.
 */
package miralin.com.miralin.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import miralin.com.miralin.LoginActivity;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.AndroidAccount_OldApi;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Enum.Country;
import miralin.com.miralin.Tools.Enum.Provinces;
import miralin.com.miralin.Tools.Enum.Regions;
import miralin.com.miralin.Tools.Enum.States;

public class Subscribe_Dialog extends Dialog{

    /**
     * Used to start the browser intent and passed on to the next dialog; convertPixelsToDp also
     * reads display metrics from it.
     */
    private LoginActivity activity;
    private Context context;
    /**
     * Stays null until a valid Next click, and each such click replaces it with a fresh object
     * built from the current inputs.
     */
    private AndroidAccount_OldApi androidAccount;
    private EditText first_name_edt, last_name_edt, street_name_edt, block_num_edt, city_edt, state_edt, country_edt, zip_code_edt, email_edt, password_edt, confirm_password_edt, phone_number_edt;
    private Spinner gender_spinner, language_spinner;
    private CheckBox privacy_policy_chx;
    /**
     * Addresses of the policy document. The checkbox label picks the French one when the default
     * locale language is "fr" and the English one otherwise.
     */
    private String privacy_pdf_fr = "http://www.docs-host.example/uploads/privacy-policy-fr.pdf";
    private String privacy_pdf_en = "http://docs-host.example/uploads/privacy-policy-en.pdf";

    /**
     * Builds the whole form eagerly. editTextOnTouchListener and nextButtonListener are instance
     * field initializers, which run once super returns and before the next statement, so they are
     * already set when attached below.
     */
    public Subscribe_Dialog(final Context context, int theme, final LoginActivity activity) {
        super(context, theme);
        this.context = context;
        this.activity = activity;
        // Must come before setContentView, because Android rejects a window feature request made
        // after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.subscription_fragment_layout);

        // Runs after setContentView because findViewById on a dialog searches the content set
        // there; called earlier, it would find no views.
        setTextInputLayoutListener();
        
        first_name_edt = (EditText)findViewById(R.id.user_name);
        first_name_edt.setOnTouchListener(editTextOnTouchListener);

        last_name_edt = (EditText)findViewById(R.id.user_last_name);
        last_name_edt.setOnTouchListener(editTextOnTouchListener);

        street_name_edt = findViewById(R.id.user_address);
        street_name_edt.setOnTouchListener(editTextOnTouchListener);

        block_num_edt = findViewById(R.id.user_block_num);
        block_num_edt.setOnTouchListener(editTextOnTouchListener);

        city_edt = findViewById(R.id.user_city);
        city_edt.setOnTouchListener(editTextOnTouchListener);

        state_edt = findViewById(R.id.user_state);
        state_edt.setOnTouchListener(editTextOnTouchListener);

        country_edt = findViewById(R.id.user_country);
        country_edt.setOnTouchListener(editTextOnTouchListener);

        zip_code_edt = findViewById(R.id.user_zip);
        zip_code_edt.setOnTouchListener(editTextOnTouchListener);

        email_edt = findViewById(R.id.user_email);
        email_edt.setOnTouchListener(editTextOnTouchListener);

        password_edt = findViewById(R.id.user_password);
        password_edt.setOnTouchListener(editTextOnTouchListener);

        confirm_password_edt = findViewById(R.id.user_confirm_password);
        confirm_password_edt.setOnTouchListener(editTextOnTouchListener);

        gender_spinner = findViewById(R.id.gender_spinner);
        language_spinner = findViewById(R.id.language_spinner);

        phone_number_edt = findViewById(R.id.user_phone);
        phone_number_edt.setOnTouchListener(editTextOnTouchListener);

        // Position 0 is the men string and position 1 the woman string. createAccountObject maps
        // position 0 to "M" and anything else to "F", so this order matters.
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add(context.getString(R.string.men));
        spinnerList.add(context.getString(R.string.woman));

        gender_spinner.setAdapter(new ArrayAdapter(context, R.layout.spinner_setting_layout,spinnerList));
        gender_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.tab_white));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Order ties to createAccountObject: position 0 ("Fr") becomes "FR" and position 1 becomes
        // "EN".
        List<String> language_spinner_list = new ArrayList<>();
        language_spinner_list.add("Fr");
        language_spinner_list.add("En");

        language_spinner.setAdapter(new ArrayAdapter(context, R.layout.spinner_setting_layout, language_spinner_list));
        language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.tab_white));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        privacy_policy_chx = findViewById(R.id.privacy_policy_checkbox);
        TextView checkbox_text_view = findViewById(R.id.checkbox_text);
        checkbox_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the device's default locale, not by the language spinner, so a user
                // who picks En on a French device still gets the French document.
                if(Locale.getDefault().getLanguage().equals("fr")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_pdf_fr));
                    // Started through the activity. The Intent names no target, so the system
                    // picks an app able to view the URI.
                    activity.startActivity(browserIntent);
                }else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_pdf_en));
                    activity.startActivity(browserIntent);
                }
            }
        });

        Button next_button = (Button)findViewById(R.id.next_btn);
        next_button.setOnClickListener(nextButtonListener);

        ImageButton backButtonImageButton = findViewById(R.id.back_btn_image_button);
        backButtonImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() dismisses the dialog and notifies any cancel listener; the typed data
                // goes with it.
                cancel();
            }
        });
    }

    /**
     * Only ACTION_DOWN changes the mode. Ids of both the EditTexts and their TextInputLayouts are
     * tested because the same listener is attached to both.
     */
    private View.OnTouchListener editTextOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.username_til || v.getId() == R.id.user_name ||
                        v.getId() == R.id.last_name_til || v.getId() == R.id.user_last_name) {
                    // For the name fields the window neither resizes nor pans when the keyboard
                    // opens. Every other field uses pan, so the window shifts to keep the focused
                    // field visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
            // Returning false leaves the event unconsumed, so the EditText still takes focus,
            // places the cursor and opens the keyboard.
            return false;
        }
    };

    /**
     * Integer arithmetic throughout. With densityDpi 480 the divisor is 3, so 300 px gives 100.
     * With 420 the divisor truncates to 2, so 300 px gives 150.
     */
    private int convertPixelsToDp(int px){
        return px/(activity.getResources().getDisplayMetrics().densityDpi/160);
    }

    /**
     * Attaches the same soft-input listener to each TextInputLayout wrapper, so touches on the
     * label area around a field switch the mode too.
     */
    private void setTextInputLayoutListener(){
        TextInputLayout username = (TextInputLayout)findViewById(R.id.username_til);
        username.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout last_name = (TextInputLayout)findViewById(R.id.last_name_til);
        last_name.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout address = (TextInputLayout)findViewById(R.id.adress_til);
        address.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout block_num_til = (TextInputLayout)findViewById(R.id.block_num_til);
        block_num_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout city_til = (TextInputLayout)findViewById(R.id.city_til);
        city_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout state_til = (TextInputLayout)findViewById(R.id.state_til);
        state_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout country_til = (TextInputLayout)findViewById(R.id.country_til);
        country_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout zip_til = (TextInputLayout)findViewById(R.id.zip_til);
        zip_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout email_til = (TextInputLayout)findViewById(R.id.email_til);
        email_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout password_til = (TextInputLayout)findViewById(R.id.password_til);
        password_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout confirm_email_til = (TextInputLayout)findViewById(R.id.confirm_email_til);
        confirm_email_til.setOnTouchListener(editTextOnTouchListener);

        TextInputLayout phone_til = (TextInputLayout)findViewById(R.id.phone_til);
        phone_til.setOnTouchListener(editTextOnTouchListener);
    }

    private View.OnClickListener nextButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
              // Validation must pass first. createAccountObject then rebuilds androidAccount, and
              // the new dialog receives that object along with the activity and the
              // AppTheme_subscribe style. This dialog is not dismissed here.
              if(allFieldAreFill()){
                  createAccountObject();
                  new Vehicle_Subscribe_dialog(getContext(), R.style.AppTheme_subscribe, activity, androidAccount);
              }
        }
    };

    /**
     * Checks every field without stopping at the first failure, so all errors appear together.
     * Each check either sets its field's error or clears one left from an earlier attempt. Returns
     * true only when no check failed.
     */
    private boolean allFieldAreFill(){
        // somethingMissing is true once any field has failed, and nothing sets it back to false.
        boolean somethingMissing = false;

        // length() <= 0 means empty; text made only of spaces counts as filled.
        if(first_name_edt.getText().length() <= 0){
            first_name_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            first_name_edt.setError(null);

        if(last_name_edt.getText().length() <= 0){
            last_name_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            last_name_edt.setError(null);

        if(street_name_edt.getText().length() <= 0){
            street_name_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            street_name_edt.setError(null);

        if(block_num_edt.getText().length() <= 0){
            block_num_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            block_num_edt.setError(null);

        if(city_edt.getText().length() <= 0){
            city_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            city_edt.setError(null);

        if(state_edt.getText().length() <= 0){
            state_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            state_edt.setError(null);

        if(country_edt.getText().length() <= 0){
            country_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            country_edt.setError(null);

        if(zip_code_edt.getText().length() <= 0){
            zip_code_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            zip_code_edt.setError(null);

        if(email_edt.getText().length() <= 0) {
            email_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        }else if(!isEmailValid(email_edt.getText().toString())){
            email_edt.setError(context.getString(R.string.valid_email));
            somethingMissing = true;
        }else if(email_edt.getText().length() < 2){
            email_edt.setError(context.getString(R.string.min_2_char));
            somethingMissing = true;
        }else
            email_edt.setError(null);

        if(password_edt.getText().length() <= 0) {
            password_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            password_edt.setError(null);

        if(confirm_password_edt.getText().length() <= 0) {
            confirm_password_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            confirm_password_edt.setError(null);

        // Runs after the empty check on the same field, so its setError replaces the message set
        // just above. When both passwords are empty they match and the field's error is cleared,
        // but somethingMissing is already true.
        if(!confirm_password_edt.getText().toString().equals(password_edt.getText().toString())){
            confirm_password_edt.setError(context.getString(R.string.password_identical));
            somethingMissing = true;
        } else
            confirm_password_edt.setError(null);

        if(phone_number_edt.getText().length() <= 0) {
            phone_number_edt.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        } else
            phone_number_edt.setError(null);

        // The checkbox gets the generic fill-all-fields message, so ticking the privacy policy is
        // handled like any other required field.
        if(!privacy_policy_chx.isChecked()){
            privacy_policy_chx.setError(context.getString(R.string.fill_all_fields));
            somethingMissing = true;
        }else
            privacy_policy_chx.setError(null);

        return !somethingMissing;
    }

    /**
     * Fills every text field with sample values, including identical passwords. It leaves the
     * checkbox and spinners alone, so allFieldAreFill still fails until the checkbox is ticked.
     */
    private void fillFieldsForTest(){
        first_name_edt.setText("John");
        last_name_edt.setText("Doe");
        block_num_edt.setText("123");
        street_name_edt.setText("Main Street");
        city_edt.setText("Laval");
        state_edt.setText("Québec");
        country_edt.setText("Canada");
        zip_code_edt.setText("1d52f2");
        email_edt.setText("test.user@mail.example");
        phone_number_edt.setText("123-4567");
        password_edt.setText("TEST_PASSWORD");
        confirm_password_edt.setText("TEST_PASSWORD");
    }

    private boolean isEmailValid(String email) {
        if (email == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Precondition: allFieldAreFill returned true, since nothing here checks content. Text fields
     * are copied as entered, with no trimming; only country, gender and language are turned into
     * codes.
     */
    private void createAccountObject(){
        androidAccount = new AndroidAccount_OldApi();

        androidAccount.setFirstName(first_name_edt.getText().toString());
        androidAccount.setLastName(last_name_edt.getText().toString());
        androidAccount.setStreetName(street_name_edt.getText().toString());
        androidAccount.setBlockNumber(block_num_edt.getText().toString());
        androidAccount.setCity(city_edt.getText().toString());
        androidAccount.setState(state_edt.getText().toString());
        String country;

        // The country text is matched against the ids of the States values, then the Regions
        // values. The first hit decides, so an id present in both yields the United States code.
        if(isInUSA(country_edt.getText().toString()))
            country = Country.UNITED_STATE.getId();
        else if(isInFrance(country_edt.getText().toString()))
            country = Country.FRANCE.getId();
        else
            //if IsInCanada or not in one of the two country
            country = "CA";

        androidAccount.setCountry(country);

        androidAccount.setZipCode(zip_code_edt.getText().toString());
        androidAccount.setEmail(email_edt.getText().toString());
        androidAccount.setPassword(password_edt.getText().toString());
        androidAccount.setPhoneNumber(phone_number_edt.getText().toString());

        // ArrayAdapter item ids are positions, so id 0 is the first entry added in the
        // constructor.
        if(gender_spinner.getSelectedItemId() == 0)
            androidAccount.setGender("M");
        else
            androidAccount.setGender("F");

        if(language_spinner.getSelectedItemId() == 0)
            androidAccount.setLanguage("FR");
        else
            androidAccount.setLanguage("EN");
    }

    /**
     * Linear scan with case-sensitive equals, so the text must match an id exactly; extra spaces
     * or a different case fall through to false.
     */
    private boolean isInUSA(String id){
        for(States s : States.values()){
            if(s.getId().equals(id))
                return true;
        }
        return false;
    }

    /**
     * Same exact-match scan over the Provinces values, returning true at the first equal id.
     */
    private boolean isInCanada(String id){
        for(Provinces p : Provinces.values()){
            if(p.getId().equals(id))
                return true;
        }
        return false;
    }

    /**
     * Decides the France branch in createAccountObject, reached only when no States id matched
     * first.
     */
    private boolean isInFrance(String id){
        for(Regions r : Regions.values()){
            if(r.getId().equals(id))
                return true;
        }
        return false;
    }

}
