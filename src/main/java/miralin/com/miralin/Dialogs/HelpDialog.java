/*
 * Shows a fullscreen help dialog that lists the device's brand, model, Android release and app
 * version. It opens FAQ, terms and privacy links chosen by the default locale, and runs a two-step
 * connection test. The network check runs on the UI thread. An AsyncTask then fetches
 * server-health JSON from the host in default shared preferences, and each step is marked with a
 * green or red tray image. The outcomes are kept in internetConnectedTest, miralinServerTest and
 * serverDown, which sendConnectionResult formats into a support email. emailSenderRequired decides
 * whether that email follows a finished test.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import miralin.com.miralin.R;
import miralin.com.miralin.Tools.Console;

import org.json.JSONObject;

public final class HelpDialog extends AlertDialog {
    private Error_Dialog errorDialog;
    private Context context;
    private String tag = "HelpDialog";

    // Textview reference
    private TextView sendLogsEmail;
    private TextView pravacyPolicy;
    private TextView faqLinks;
    private TextView codeLinks;

    /**
     * Privacy and terms documents: the _fr fields are used when the default locale's language code
     * is "fr", and the _en fields otherwise.
     */
    private String privacy_pdf_fr = "https://mileage.example/files/policy/mobile/fr/";
    private String privacy_pdf_en = "https://mileage.example/files/policy/mobile/en/";
    private String utilisation_pdf_en = "https://mileage-app.example/wp-content/uploads/2019/09/Terms-and-conditions-CAN-EN-FINAL-20181129.pdf";
    private String utilisation_pdf_fr = "https://mileage-app.example/wp-content/uploads/2019/08/Termes-et-conditions-FR-v.11-20171.pdf";
    private String staging_privacy_pdf = "http://staging.mileage-app.example/wp-content/uploads/Privacy-Policy.pdf";
    /**
     * Set to true by the email button and to false by the test button; onPostExecute reads it to
     * decide whether to compose the support email once the server check ends.
     */
    private boolean emailSenderRequired;
    /**
     * The three test-result strings start as "Not tested" and keep that text in the email if no
     * test ran; serverDown is also overwritten by the background task with a failure code, a
     * server name or the all-up message.
     */
    private String internetConnectedTest = "Not tested";
    private String miralinServerTest = "Not tested";
    private String appVersion;
    private String serverDown = "Not tested";
    private String newestAppVersion;
    private Button emailSender;
    /**
     * Becomes true only after the network check passes and the server check has been started, so a
     * failed network check leaves it false and the next email press tests again.
     */
    private boolean hasTestedConnection;
    private ImageView firstTrayImv;
    private ImageView secondTrayImv;
    private ImageView earth_icon;
    private ImageView miralin_logo_icon;
    private String deviceDetails;

    public void setNewestAppVersion(String newestAppVersion) {
        this.newestAppVersion = newestAppVersion;
    }

    public HelpDialog(Context context, String title) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.context = context;
        setDialogContent("");
        getCellInfos();
    }

    private void getCellInfos() {
        setCancelable(true);
        // The layout is inflated without a parent and installed later by setView, so every lookup
        // here runs on this detached view.
        View view = LayoutInflater.from(context).inflate(R.layout.infos_dialog, null);
        TextView android_version = (TextView) view.findViewById(R.id.os_version_text);
        TextView model = (TextView) view.findViewById(R.id.model_text);
        TextView marc = (TextView) view.findViewById(R.id.brand_text);
        TextView app_version = (TextView) view.findViewById(R.id.app_version);
        TextView onStoreVersion = (TextView) view.findViewById(R.id.onStore_app_version);
        Button testConnection = (Button) view.findViewById(R.id.connection_test_btn);
        emailSender = (Button) view.findViewById(R.id.send_email_btn);
        firstTrayImv = (ImageView) view.findViewById(R.id.first_tray_imv);
        secondTrayImv = (ImageView) view.findViewById(R.id.second_tray_imv);
        earth_icon = (ImageView) view.findViewById(R.id.earth_icon_imv);

        miralin_logo_icon = (ImageView)view.findViewById(R.id.miralin_icon_imv);

        faqLinks = (TextView) view.findViewById(R.id.faq_tev);
        // Each link TextView gets the underline flag on top of existing paint flags so it reads as
        // a link; all four share clickListener, which branches on the view id.
        faqLinks.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        codeLinks = (TextView) view.findViewById(R.id.code_tev);
        codeLinks.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        sendLogsEmail = (TextView) view.findViewById(R.id.send_email_tev);
        sendLogsEmail.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        pravacyPolicy = (TextView) view.findViewById(R.id.pravacy_policyt_tev);
        pravacyPolicy.setPaintFlags(faqLinks.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        faqLinks.setOnClickListener(clickListener);
        codeLinks.setOnClickListener(clickListener);
        sendLogsEmail.setOnClickListener(clickListener);
        pravacyPolicy.setOnClickListener(clickListener);
        emailSender.setOnClickListener(emailSenderListener);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        RelativeLayout datas_layout = (RelativeLayout)view.findViewById(R.id.datas_layout);
        RelativeLayout send_email_lyt = (RelativeLayout)view.findViewById(R.id.send_email_lyt);

        // The host comes from the preference key as written; when it differs from the default
        // host, the data block and the send-email row are shown, otherwise both are GONE and take
        // no space.
        String host = sharedPref.getString("android.media.mediacodec.mode", "https://mileage.example");
        if (!host.equals("https://mileage.example")) {
            // show send email button
            datas_layout.setVisibility(View.VISIBLE);
            send_email_lyt.setVisibility(View.VISIBLE);
        }else {
            // hide email and datas button
            datas_layout.setVisibility(View.GONE);
            send_email_lyt.setVisibility(View.GONE);
        }

        marc.setText(Build.BRAND);
        android_version.setText(String.valueOf(Build.VERSION.RELEASE));
        model.setText(Build.MODEL);

        onStoreVersion.setText(newestAppVersion);

        try {
            // versionName comes from the package manager for this app's own package; any failure
            // falls back to "not accessible", which also reaches the support email through
            // appVersion.
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "not accessible";
        }

        app_version.setText(appVersion);

        setView(view);

        testConnection.setOnClickListener(test_connection_listener);

    }

    private void resetStatus() {
        // Puts both trays back on the transition drawable and restores full opacity on both icons,
        // so a previous run's red or green state does not linger before the new test paints its
        // own.
        firstTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.transition_tray_first_anim));
        secondTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.transition_tray_first_anim));
        earth_icon.setAlpha(1.0f);
        miralin_logo_icon.setAlpha(1.0f);
    }


    /**
     * With no passed network check yet, the test runs first and onPostExecute sends the email once
     * the server result arrives; after hasTestedConnection is true, the email goes out at once
     * with the stored results and no retest.
     */
    private View.OnClickListener emailSenderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            emailSenderRequired = true;
            if (!hasTestedConnection)
                testConnectivity();
            else
                sendConnectionResult();
        }
    };

    /**
     * Builds an ACTION_SEND intent with one recipient, subject, body and an attachment made by
     * Console.createCachedFile. FileProvider turns that file into a content URI under the given
     * authority, which has to match a provider declared in the manifest. The grant flags let the
     * receiving app open that URI. IOException is declared and caught by the send-logs click
     * handler.
     */
    public static Intent getSendEmailIntent(Context context, String email, String subject, String text, String fileName) throws IOException {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        File fileContents = Console.createCachedFile(context, fileName);
        emailIntent.setType("plain/text");  // or "vnd.android.cursor.dir/email"
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Uri uri = FileProvider.getUriForFile(context, "com.miralin.Tools.provider", fileContents);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return emailIntent;
    }


    private View.OnClickListener test_connection_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the flag makes a manual test show results only, without composing an email.
            emailSenderRequired = false;
            testConnectivity();
        }
    };

    private void testServerAvailability() {
        // Runs the health request off the UI thread, since Android rejects network I/O on the main
        // thread, and yields true only for an HTTP 200 reply whose JSON has every service flag
        // true.
        AsyncTask<Void, Void, Boolean> fetchServerAvailibility = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Uses the same preference key and default host as getCellInfos, so the test
                    // targets the same server that decided the send-email row's visibility.
                    String host = sharedPref.getString("android.media.mediacodec.mode", "https://mileage.example");
                    URL url = new URL(host + "/app/api//servers/health");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the connect phase is bounded, at 10 000 ms.
                    connection.setConnectTimeout(10000);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                        BufferedReader streamReader = new BufferedReader(reader, 8192);
                        // Lines are joined with no separator, which JSONObject accepts because
                        // line breaks between JSON tokens are only whitespace.
                        String servers = "";
                        String line;
                        while ((line = streamReader.readLine()) != null) {
                            servers += line;
                        }
                        reader.close();
                        if (validateServers(servers))
                            return true;
                        else
                            return false;
                    } else {
                        // A non-200 reply stores its status code, e.g. a 503 gives "The connection
                        // failed: 503", which later appears in the email.
                        serverDown = "The connection failed: " + responseCode;
                        return false;
                    }


                } catch (MalformedURLException e) {
                    // A malformed URL or any I/O error yields false and leaves serverDown with
                    // whatever it held before.
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Runs on the UI thread, so updating the tray images and showing dialogs here is
                // allowed. haveAccess records the server result before the mail is composed.
                haveAccess(aBoolean);
                if (emailSenderRequired) {
                    sendConnectionResult();
                }
            }
        };
        // execute() returns at once; results arrive only through onPostExecute, so callers cannot
        // read them synchronously.
        fetchServerAvailibility.execute();
    }


    /**
     * If parsing fails, serversDown stays null and the result is false. All seven keys must be
     * present and true: a missing key makes getBoolean throw JSONException, which the inner catch
     * turns into false, and the && chain stops at the first false value.
     */
    private Boolean validateServers(String servers) {
        JSONObject serversDown = null;
        try {
            serversDown = new JSONObject(servers);
        } catch (Exception e) {
            Log.d("validateServers", "Cannot parse the data from the server");
        }
        if (serversDown != null) {
            try {
                if (serversDown.getBoolean("MySQL") && serversDown.getBoolean("Odoservices")
                        && serversDown.getBoolean("MongoDB") && serversDown.getBoolean("Google")
                        && serversDown.getBoolean("OdoEvent") && serversDown.getBoolean("RabbitMQ")
                        && serversDown.getBoolean("DataLogger")) {
                    serverDown = context.getString(R.string.servers_up);
                    Console.writeToLogs("connection test", serverDown);
                    return true;
                }
                // For a reply like
                // {"MySQL":true,"Odoservices":true,"MongoDB":true,"Google":false,...} this logs "
                // Google is down" and serverDown holds " Google".
                Log.d("validateServers", findWhichServerIsDown(serversDown) + " is down");
                return false;
            } catch (Exception e) {
                Log.d("validateServers", "Cannot get the value of the value parsed");
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Checks keys in the same order as validateServers and records only the first false one; every
     * name but MySQL carries a leading space as written. If a key is missing, the exception is
     * logged and serverDown keeps its prior value, which is still logged and returned.
     */
    private String findWhichServerIsDown(JSONObject serversDown) {
        try {
            if (!serversDown.getBoolean("MySQL")) {
                serverDown = "MySQL";
            } else if (!serversDown.getBoolean("Odoservices")) {
                serverDown = " Odoservices";
            } else if (!serversDown.getBoolean("MongoDB")) {
                serverDown = " MongoDB";
            } else if (!serversDown.getBoolean("Google")) {
                serverDown = " Google";
            } else if (!serversDown.getBoolean("OdoEvent")) {
                serverDown = " OdoEvent";
            } else if (!serversDown.getBoolean("RabbitMQ")) {
                serverDown = " RabbitMQ";
            } else if (!serversDown.getBoolean("DataLogger")) {
                serverDown = " DataLogger";
            } else {
                serverDown = "all server are up";
            }
        } catch (Exception e) {
            Log.d("validateServers", "Cannot find the server down");
            Console.writeToLogs("connection test", "Cannot find the server down");
        }

        Console.writeToLogs("connection", serverDown);
        return serverDown;
    }

    /**
     * False shows an error dialog, turns the second tray red and dims the logo to half opacity.
     * True shows a toast and turns it green. Both outcomes record miralinServerTest and log it.
     */
    private void haveAccess(Boolean aBoolean) {
        if (!aBoolean) {
            errorDialog = new Error_Dialog(context, context.getResources().getString(R.string.problem_occured));
            errorDialog.show();
            secondTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.red_tray));
            miralin_logo_icon.setAlpha(0.5f);

            miralinServerTest = context.getString(R.string.server_not_available);
            Console.writeToLogs("connection test", miralinServerTest);
            return;
        } else {
            Toast.makeText(context, R.string.server_available, Toast.LENGTH_SHORT).show();
            secondTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.green_tray));
            miralin_logo_icon.setAlpha(1f);

            miralinServerTest = context.getString(R.string.server_ok);
            Console.writeToLogs("connection test", miralinServerTest);
        }

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as not
     * connected; this checks local connectivity only, not whether any server is reachable.
     */
    private boolean testInternetConnection() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = connManager.getActiveNetworkInfo();
        if (activeNet != null) {
            return activeNet.isConnected();
        } else {
            return false;
        }

    }

    private void setDialogContent(String title) {
        setTitle(title);
    }

    private void sendConnectionResult() {
        // Collects the device fields and the three test strings, which read "Not tested" when no
        // test has run; every label comes from string resources except the first, which is fixed
        // English.
        deviceDetails = "Version Android: " + Build.VERSION.RELEASE + "\n" +
                context.getString(R.string.device_name) + Build.DEVICE + "\n" +
                context.getString(R.string.model) + Build.MODEL + "\n" +
                context.getString(R.string.brand) + Build.BRAND + "\n" +
                context.getString(R.string.app_version) + appVersion + "\n" +
                context.getString(R.string.internet_test) + internetConnectedTest + "\n" +
                context.getString(R.string.server_test) + miralinServerTest + "\n" +
                context.getString(R.string.server_down) + serverDown;


        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser toward mail apps; the single recipient
            // is the support address.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mileage.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.connectivity));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, deviceDetails);
            try {
                context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("SendMail", e.getMessage(), e);
        }

        Console.writeToLogs("connection test", deviceDetails);
    }


    private void testConnectivity() {
        // The network check runs synchronously first, and the asynchronous server check starts
        // only when it passes, so a red first tray means the server was not contacted on this run.
        resetStatus();
        // test Internet
        if (!testInternetConnection()) {
            errorDialog = new Error_Dialog(context, context.getResources().getString(R.string.no_internet));
            errorDialog.show();
            firstTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.red_tray));
            earth_icon.setAlpha(0.5f);

            internetConnectedTest = "Internet not available";
            // Returning here skips the server check and leaves hasTestedConnection unchanged, so a
            // pending email request is not sent.
            return;
        } else {
            Toast.makeText(context, "Internet OK", Toast.LENGTH_SHORT).show();
            firstTrayImv.setImageDrawable(context.getResources().getDrawable(R.drawable.green_tray));
            earth_icon.setAlpha(1f);
            internetConnectedTest = "Internet OK";
        }

        // test server availability
        testServerAvailability();

        // Set as soon as the background task is launched, before its result arrives.
        hasTestedConnection = true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in;
            switch (v.getId()) {
                case R.id.faq_tev:
                    // The FAQ case compares the locale's display name, which for a French default
                    // locale is "français"; the terms and privacy cases compare the language code
                    // "fr".
                    if (Locale.getDefault().getDisplayLanguage().equals("français")) {
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mileage-app.example/fr-ca/faq/"));
                    } else {
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mileage-app.example/en-ca/helpfaq/"));
                    }

                    context.startActivity(in);
                    break;

                case R.id.code_tev:
                    if (Locale.getDefault().getLanguage().equals("fr")) {
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse(utilisation_pdf_fr));
                        context.startActivity(in);
                    } else {
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse(utilisation_pdf_en));
                        context.startActivity(in);
                    }
                    break;
                case R.id.pravacy_policyt_tev:
                    if (Locale.getDefault().getLanguage().equals("fr")) {
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_pdf_fr));
                        context.startActivity(in);
                    } else {
                        in = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_pdf_en));
                        context.startActivity(in);
                    }
                    break;


                case R.id.send_email_tev:
                    Date date = new Date();
                    // The log file name embeds the current date as year_month_day, formatted with
                    // Locale.US so digits and separators do not vary by locale.
                    String fileName = "Miralin_logAction_" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(date) + "_j.txt";
                    try {
                        context.startActivity(HelpDialog.getSendEmailIntent(context, "android@mileage.example", "Tracker logs", "See attached", fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;


            }
        }
    };

    /**
     * Uses the platform EMAIL_ADDRESS pattern and requires the whole sequence to match, not just
     * part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * On success builds a confirmation dialog whose OK button dismisses this help dialog; on
     * failure shows an Error_Dialog carrying the given message.
     */
    public void emailSent(boolean sent, String message) {
        if (sent) {
            new Confirmation_Dialog(context, context.getResources().getString(R.string.email_sent), null).setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.action_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HelpDialog.this.dismiss();
                        }
                    });
        } else {
            new Error_Dialog(context, message).show();
        }
    }

    private Spanned getSpannedText(String text) {
        // FROM_HTML_MODE_COMPACT separates block elements with single line breaks; this overload
        // is available from API 24.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
    }
}
