/*
 * A themed dialog without a title that collects an email address for a password reset. The send
 * button validates the field and hands only a well-formed address to LoginActivity.forgetPassword.
 * The back button acts as the system back key, which closes the dialog.
 */
package miralin.com.miralin.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import miralin.com.miralin.LoginActivity;
import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

public class ForgetPassword_Dialog extends Dialog{
    private String privacy_pdf_fr = "http://www.company.example/uploads/privacy-policy-fr.pdf";
    private String privacy_pdf_en = "http://company.example/uploads/privacy-policy-en.pdf";
    private Context context;
    private EditText email_edt;
    private LoginActivity activity;
    private ImageButton back_btn;
    private Button send_btn;

    public ForgetPassword_Dialog(Context context, int theme, LoginActivity activity) {
        super(context, theme);
        this.context = context;
        this.activity = activity;
        // requestWindowFeature has to come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forget_password_dialog);

        email_edt = (EditText) findViewById(R.id.user_email);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        send_btn = (Button) findViewById(R.id.send_btn);
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailRestePassword();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each setting an error on the field: empty
     * text, then a pattern mismatch, then fewer than two characters. E.g. "abc" fails the pattern
     * check and never reaches the length check.
     */
    private void sendEmailRestePassword() {
        if (email_edt.getText() != null && email_edt.getText().length() <= 0){
            email_edt.setError(context.getResources().getString(R.string.error_empty_field));
        }else if(!isEmailValid(email_edt.getText().toString())){
            email_edt.setError(context.getResources().getString(R.string.valid_email));
        }else if(email_edt.getText().length() < 2){
            email_edt.setError(context.getString(R.string.min_2_char));
        }else if(email_edt.getText() != null){
            activity.forgetPassword(email_edt.getText().toString());
        }else{
            Console.writeToLogs("sendEmailRestePassword", "Email edt get text = null");
        }
    }

    private boolean isEmailValid(String email) {
        if(email == null){return false;}
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
