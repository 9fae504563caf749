/*
 * Central logging helper: each writeToLogs call sends the message to logcat, appends a numbered
 * copy to an in-memory string, and appends a timestamped, tagged copy to a per-day text file on
 * external storage. The in-memory string holds every message since the class was loaded.
 * createCachedFile writes that whole string into a file in the app cache directory. All state is
 * static, so every caller in the process feeds the same counter and buffer.
 */
package miralin.com.miralin.Tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Console
{
    /**
     * Sequence number for the in-memory entries; starts at 0 and goes up by one per writeToLogs
     * call.
     */
    private static int line = 0;
    private static String logs = "";

    public static void writeToLogs(String tag, String message) {
        Log.d(tag, message);
        String clock;
        Calendar calendar = Calendar.getInstance();
        // Fields are not zero-padded: 9:05:07 becomes "9:5:7".
        clock = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)+
                ":"+String.valueOf(calendar.get(Calendar.MINUTE) +
                ":"+String.valueOf(calendar.get(Calendar.SECOND))));

        // The in-memory form numbers the entry and drops the tag, e.g. "0. [9:5:7] started"; the
        // file form below keeps the tag and has no number.
        String logComplete = line + ". " + "[" + clock + "] " + message + System.getProperty("line.separator");
        logs += logComplete;




        String logAction = "[" + clock + "] (" + tag + ") " + message + System.getProperty("line.separator");


        appendLog(logAction);

        // Incremented only after both writes, so the first entry is numbered 0.
        line++;
    }

    public static String getLogs() {
        return logs;
    }


    public static File createCachedFile(Context appContext, String fileName) throws IOException {
        File myFile;
        //Create a folder if needed
        File root;

        String fName = "";

        // Only checks that external storage reports a path; the file itself is created in the app
        // cache directory under fileName.
        if(Environment.getExternalStorageDirectory() != null) {
            root = Environment.getExternalStorageDirectory();
            String sPath = root.toString() + "/Miralin/debug/";

            fName = sPath + fileName;
            myFile = new File(appContext.getCacheDir() + File.separator + fileName);// use this string as filename for cached file

            if(!myFile.getParentFile().exists()) {
                boolean dirCreated = myFile.getParentFile().mkdirs();
                Log.d("CACHEFILE\u00a0> MAKE DIR", "" + dirCreated);
            }
            if(!myFile.exists()) {
                try {
                    boolean fileCreated = myFile.createNewFile();
                    Log.d("CACHEFILE > CREATE FILE", "" + fileCreated);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // FileOutputStream without append truncates, so the file holds just the current
            // snapshot of getLogs(); an IOException here propagates to the caller.
            FileOutputStream writer = new FileOutputStream(myFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(writer, "UTF8");
            PrintWriter out = new PrintWriter(outputStreamWriter);
            out.println(Console.getLogs());
            out.flush();
            out.close();
        } else {
            return null;
        }
        return myFile;
    }

    /**
     * Appends to one file per day, named Miralin_logAction_<yyyy_MM_dd>_j.txt. Locale.US keeps
     * the date digits ASCII whatever the device locale.
     */
    private static void appendLog(String text)
    {
        File myFile;
        //Create a folder if needed
        File root;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        Date now = new Date();

        String fName = "";

        if(Environment.getExternalStorageDirectory() != null) {
            root = Environment.getExternalStorageDirectory();
            String sPath = root.toString()+"/Miralin/debug/";
            String fileName = "Miralin_logAction_" + sdf.format(now)+"_j.txt";

            fName = sPath+fileName;
            myFile = new File(fName);
            if(!myFile.getParentFile().exists()) {
                boolean dirCreated = myFile.getParentFile().mkdirs();
                Log.d("LOG > MAKEDIR", "" + dirCreated);
            }
            if(!myFile.exists()) {
                try {
                    boolean fileCreated = myFile.createNewFile();
                    Log.d("LOG > CREATEFILE", "" + fileCreated);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            try
            {
                // FileWriter in append mode adds to the day's file; I/O errors are printed and
                // swallowed so they never reach writeToLogs.
                BufferedWriter buf = new BufferedWriter(new FileWriter(myFile, true));
                buf.append(text);
                buf.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }


    }


}
