/*
 * Offers three attachment actions for an expense being edited in Edit_Expense_Fragment: take a
 * photo with the camera, pick an image from the gallery, or open the current attachment in a
 * viewer. The constructor inflates the layout and wires each button to one shared click
 * controller. That controller first closes the dialog, then either launches the matching activity
 * through the fragment or asks MainActivity for the missing permission. Camera capture writes into
 * a temporary file whose path is stored on the fragment before the camera starts, and results come
 * back to the fragment under request codes 2345 or 4567.
 */
package miralin.com.miralin.Dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import miralin.com.miralin.Fragments.Expenses_Fragments.Edit_Expense_Fragment;
import miralin.com.miralin.MainActivity;
import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.Expense_oldApi;
import miralin.com.miralin.R;

public class Attachment_Dialog extends AlertDialog{
    private final String TAG = "Attachment_Dialog";
    public static final File EXTERNAL_PATH = Environment.getExternalStorageDirectory();
    /**
     * Index of the main directory in the array returned by createApplicationExternalDirectory;
     * sub-directories follow from index 1.
     */
    public static final int EXTERNAL_PATH_MAIN = 0;
    private Context context;
    private MainActivity activity;
    private Uri currentUri;
    private ImageButton btnPhoto;
    private ImageButton btnFile;
    private ImageButton btnView;
    /**
     * Caller-supplied access flags; they decide which buttons start enabled and whether a click
     * launches an activity or a permission request.
     */
    private boolean accessToCamera;
    private boolean accessToStorage;
    private Fragment fragment;
    private Expense_oldApi expense_OldAPI;
    String mCurrentPhotoPath;
    private Listener listener = null;
    public interface Listener{
        void attachmentFromCamera(Uri uri);
        void attachmentFromFile(Uri uri);
        void attachmentView(Uri uri);
        void attachmentEditCrop(Uri uri);
        void attachmentSupressed();
    }
    private AttachmentDialogController controller = null;



    public Attachment_Dialog(Fragment fragment,Context context, Uri currentUri, boolean accessToCamera, boolean accessToStorage, MainActivity activity){
        super(context);
        this.context = context;
        this.currentUri = currentUri;
        this.accessToCamera = accessToCamera;
        this.accessToStorage = accessToStorage;
        this.fragment = fragment;
        this.activity = activity;
        initDialog();
    }

    /**
     * Called from the constructor; the controller is created before initButton, which registers it
     * on each button.
     */
    public void initDialog(){
        controller = new AttachmentDialogController();
        setTitle(context.getResources().getString(R.string.attachments));
        View v = getLayoutInflater().inflate(R.layout.attachment_dialog_layout, null);
        initButton(v);
        setView(v);
    }

    private void initButton(View v){
        btnPhoto = (ImageButton) v.findViewById(R.id.btn_photo);
        btnFile = (ImageButton) v.findViewById(R.id.btn_file);
        btnView = (ImageButton) v.findViewById(R.id.btn_view);

        btnPhoto.setOnClickListener(controller);
        btnFile.setOnClickListener(controller);
        btnView.setOnClickListener(controller);

        // This cast requires the fragment passed in to be an Edit_Expense_Fragment; any other type
        // throws ClassCastException while the dialog is being built.
        Edit_Expense_Fragment edit_expense_fragment = (Edit_Expense_Fragment) fragment;

        // Each button is disabled only when its own access is missing.
        if (!accessToCamera){
            btnPhoto.setEnabled(false);
        }
        if (!accessToStorage){
            btnFile.setEnabled(false);
        }

        if (currentUri == null){
            btnView.setEnabled(true);
        }else{
            btnView.setEnabled(true);
        }
    }

    /**
     * Create application external directory
     *
     * @param activity Instance of activity
     * @param mainDirName Main application dir name
     * @param subDirName Array of application sub-dir names
     * @return Array of all directory
     */
    public static File[] createApplicationExternalDirectory(FragmentActivity activity, String mainDirName, String... subDirName){
        // Stays null when activity is null; otherwise holds the main directory at index 0 and one
        // entry per sub-directory name, e.g. main "X" with "a","b" gives size 3: X, X/a, X/b.
        File[] arrayDirectory = null;
        if (activity != null){
            File mainDir = new File(EXTERNAL_PATH, mainDirName);
            int size = 1;
            if (subDirName != null){
                size += subDirName.length;
            }
            arrayDirectory = new File[size];
            arrayDirectory[0]= mainDir;
            // Each directory, the main one included, is created with mkdirs only when missing; the
            // mkdirs result is not checked, so returned entries may not exist.
            for (int i=0; i<size; i++){
                if (i != EXTERNAL_PATH_MAIN){
                    arrayDirectory[i] = new File(mainDir, subDirName[i-1]);
                }

                if (!arrayDirectory[i].exists()){
                    arrayDirectory[i].mkdirs();
                }
            }
        }
        return arrayDirectory;
    }

    public void setExpense_OldAPI(Expense_oldApi expense_OldAPI) {this.expense_OldAPI = expense_OldAPI;}

    /**
     * Routes clicks by view id; each branch dismisses the dialog before acting, so the dialog is
     * gone whether an activity starts or a permission prompt appears.
     */
    private class AttachmentDialogController implements View.OnClickListener{
        final String TAG_METHOD = ".AttachmentDialogController()";

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_photo:
                    dismiss();
                    if (accessToCamera) {
                        try{
                            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // When no camera app resolves the intent, no file is prepared and the
                            // launch below throws ActivityNotFoundException, which is logged.
                            if (pictureIntent.resolveActivity(context.getPackageManager()) != null){
                                File photoFile = null;
                                try {
                                    photoFile = createImageFile();
                                } catch (IOException ex) {}
                                // If the temporary file could not be created, the camera is still
                                // started but gets no output location.
                                if (photoFile != null) {
                                    pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The camera app receives a content URI from the FileProvider
                                    // with this authority instead of a file path, together with
                                    // read permission.
                                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                                            "miralin.com.miralin.Tools.GenericFileProvider",
                                            photoFile));
                                }
                            }
                            // The result returns to the fragment's onActivityResult with request
                            // code 2345; after the launch call, the expense set through
                            // setExpense_OldAPI is stored on the fragment.
                            fragment.startActivityForResult(pictureIntent, 2345);
                            ((Edit_Expense_Fragment) fragment).setCurrentExpense_oldAPI(expense_OldAPI);

                        }catch (ActivityNotFoundException a){
                            Log.e(TAG+ TAG_METHOD, MediaStore.ACTION_IMAGE_CAPTURE);
                        }catch (Exception e){
                            MainActivity.checkCameraPermission(activity);
                           Log.e(TAG+TAG_METHOD, e.toString() + "");
                        }
                    }else {
                        MainActivity.checkCameraPermission(activity);
                    }
                    break;
                case R.id.btn_file:
                    dismiss();
                    if (accessToStorage) {
                        // Gallery picker over external image media; the result comes back to the
                        // fragment with request code 4567.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        fragment.startActivityForResult(intent, 4567);
                    }else{
                        MainActivity.checkStoragePermission(activity);
                    }
                    break;
                case R.id.btn_view:
                    dismiss();
                    Edit_Expense_Fragment edit_expense_fragment = (Edit_Expense_Fragment) fragment;
                    // The fragment's attachment URI, not currentUri, decides what is opened; when
                    // it is null, a toast is shown instead.
                    if (edit_expense_fragment.getAttachment_uri() != null){
                        requestViewFile((MainActivity)fragment.getActivity(),edit_expense_fragment.getAttachment_uri());
                    }else{
                        Toast.makeText(context, "No file found", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Creates an empty file in the app's external pictures directory, named "JPEG_" plus a
     * yyyyMMdd_HHmmss timestamp and "_", to which File.createTempFile adds a unique part and
     * ".jpg". Its absolute path goes to the fragment before the camera starts, so the photo can be
     * located once the result arrives.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        ((Edit_Expense_Fragment)fragment).setCurrentPhotoPath(image.getAbsolutePath());


        return image;
    }

    /**
     * Only builds the File object inside the pictures directory's "app" folder; the folder is
     * created if absent, but the file itself is not.
     */
    public File getPhotoFileUri(String fileName) {
        // Package-specific pictures directory
        File mediaStorageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "app");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            Log.d("app", "failed to create directory");
        }

        // Return the file target for the photo based on filename
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setListener(Attachment_Dialog.Listener listener) {
        this.listener = listener;
    }


    /**
     * The file name taken from the URI path only serves to derive the MIME type; the URI itself
     * goes to the viewer, and a missing viewer app is logged rather than thrown.
     */
    private void requestViewFile(MainActivity mainAct, Uri uri) {
        if (uri != null){
            File file = new File(uri.getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            try{
                mainAct.startActivity(intent);
            }catch (Exception e){
                Log.e("requestViewFile", e.toString());
            }
        }
    }

    /**
     * Takes the text after the last dot, e.g. "scan.pdf" gives "pdf"; a name with no dot is used
     * whole as the extension, and an unknown extension gives a null MIME type.
     */
    private String getMimeType(String url) {
        String parts[]=url.split("\\.");
        String extension=parts[parts.length-1];
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

}
