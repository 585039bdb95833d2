/*
 * Runs one upload from start to end. onCreate checks the read permission, showing a rationale
 * dialog first when the system asks for one. onRequestPermissionsResult handles a grant, a denial
 * that can still be retried, and a permanent denial that leads to the app settings screen.
 * onActivityResult handles the return from settings and from the file picker. All dialog texts,
 * themes and the postParams map come from intent extras. The static responseCallback must be set
 * before a file is picked, because upload reads it at that moment.
 */
package ru.pelraro.mrgservice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

/**
 * Upload helper of the support page: on Android 6 to 12 gets the file permission (with the rationale
 * and settings dialogs the game set; the picker needs none from 13 on), lets the user pick a file,
 * posts it with the page's post parameters and answers the page through responseCallback.
 */
public class MRGSMyComSupportUtilActivity extends Activity {

    /**
     * onUploadStart runs on the thread that called upload, before posting. onUploadFinished gets
     * the server answer or null: it is called from the background Runnable, or directly in upload
     * when the file cannot be opened.
     */
    public interface OnUploadResponseCallback {
        void onUploadStart();

        void onUploadFinished(String responseJson);
    }

    /**
     * upload captures this value into a local, so reassigning it later does not redirect an upload
     * that is already running.
     */
    public static OnUploadResponseCallback responseCallback;

    static final String PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The three request codes are distinct so permission, picker and settings results can be told
     * apart.
     */
    static final int REQUEST_PERMISSION = 1;
    static final int REQUEST_FILE = 2;
    static final int REQUEST_SETTINGS = 3;

    /**
     * Used when the settings dialog's button texts are missing from the extras.
     */
    private static final String SETTINGS_OK_DEFAULT = "Settings";
    private static final String SETTINGS_CANCEL_DEFAULT = "Cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the flow was already started by the first onCreate, and the pending
        // permission or picker result is still delivered to this new instance; starting again
        // would open a second request.
        if (savedInstanceState != null) {
            return;
        }
        if (hasPermission()) {
            pickFile();
        } else if (shouldShowRequestPermissionRationale(PERMISSION)) {
            // The request is made only from the rationale dialog's OK button. The dialog has no
            // cancel button and is not cancelable, so the user must go through it.
            showDialog("dialogTheme", "dialogHeader", "dialogText", getString(android.R.string.ok), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();
                        }
                    });
        } else {
            requestPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFile();
        } else if (shouldShowRequestPermissionRationale(PERMISSION)) {
            // Denied, but the system will still ask again next time: the user has just declined,
            // so the upload ends with the toast.
            cancel();
        } else {
            // No rationale after a denial means the system will not show the prompt again, so the
            // settings screen is the only way forward; the positive button opens it and the
            // negative one ends the upload.
            showDialog("settingsDialogTheme", "settingsDialogHeader", "settingsDialogText",
                    text("settingsDialogOk", SETTINGS_OK_DEFAULT), text("settingsDialogCancel", SETTINGS_CANCEL_DEFAULT),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One listener serves both buttons, so which tells them apart.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(settings, REQUEST_SETTINGS);
                            } else {
                                cancel();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            // The settings screen's result code carries nothing useful, so the permission is
            // checked afresh; if it is still missing, the flow ends with the toast.
            if (hasPermission()) {
                pickFile();
            } else {
                cancel();
            }
        } else if (requestCode == REQUEST_FILE) {
            // A cancelled or empty pick uploads nothing and calls neither callback method.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                upload(data.getData());
            }
            // finish runs right after upload returns, so the background post keeps going after the
            // activity closes.
            finish();
        }
    }

    private boolean hasPermission() {
        // There is no runtime check below API 23 or from API 33 (TIRAMISU). For example, SDK 22 or
        // 33 gives true without asking, while SDK 30 depends on checkSelfPermission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        requestPermissions(new String[]{PERMISSION}, REQUEST_PERMISSION);
    }

    private void pickFile() {
        // Any MIME type is allowed, but CATEGORY_OPENABLE limits the choices to items that
        // openInputStream can read.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(pick, REQUEST_FILE);
    }

    /**
     * Without the permission nothing is uploaded: the toast the game set tells the user why.
     */
    private void cancel() {
        // Also reached when the user refuses in the settings dialog; without the toast extra the
        // activity just finishes.
        String toast = getIntent().getStringExtra("settingsDialogToast");
        if (toast != null) {
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    private String text(String extra, String defaultText) {
        String text = getIntent().getStringExtra(extra);
        return text == null ? defaultText : text;
    }

    private void showDialog(String themeExtra, String headerExtra, String textExtra, String ok, String cancel,
                            DialogInterface.OnClickListener listener) {
        // 0 stands for a missing theme extra, so the builder without a theme argument is used
        // instead of passing theme id 0.
        int theme = getIntent().getIntExtra(themeExtra, 0);
        AlertDialog.Builder builder = theme == 0 ? new AlertDialog.Builder(this) : new AlertDialog.Builder(this, theme);
        builder.setTitle(getIntent().getStringExtra(headerExtra))
                .setMessage(getIntent().getStringExtra(textExtra))
                .setCancelable(false)
                .setPositiveButton(ok, listener);
        // With a null cancel text only the positive button is added, as in the rationale dialog.
        if (cancel != null) {
            builder.setNegativeButton(cancel, listener);
        }
        builder.show();
    }

    private void upload(final Uri file) {
        @SuppressWarnings("unchecked")
        final Map<String, String> postParams = (Map<String, String>) getIntent().getSerializableExtra("postParams");
        final OnUploadResponseCallback callback = responseCallback;
        // The display name is looked up before the background task starts.
        final String fileName = fileName(file);
        final InputStream stream;
        // If the URI cannot be opened, for example because access was revoked,
        // onUploadFinished(null) is called without a preceding onUploadStart.
        try {
            stream = getContentResolver().openInputStream(file);
        } catch (Exception e) {
            MRGSLog.error("MRGSMyComSupport can not open file " + file, e);
            callback.onUploadFinished(null);
            return;
        }
        callback.onUploadStart();
        // post returns null on a non-200 answer and throws on I/O errors; either way the callback
        // receives null.
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = post(MRGSMyComSupport.getUploadUrl(), postParams, fileName, stream);
                } catch (Exception e) {
                    MRGSLog.error("MRGSMyComSupport upload failed", e);
                }
                callback.onUploadFinished(response);
            }
        });
    }

    private String fileName(Uri file) {
        // The provider's DISPLAY_NAME comes first. A missing column (index -1), a null value or a
        // failed query falls back to the URI's last path segment, and then to "file".
        try (Cursor cursor = getContentResolver().query(file, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            MRGSLog.vp("MRGSMyComSupport no file name for " + file);
        }
        return file.getLastPathSegment() == null ? "file" : file.getLastPathSegment();
    }

    /**
     * A multipart/form-data POST of the parameters and the file; returns the answer on HTTP 200.
     */
    static String post(String url, Map<String, String> params, String fileName, InputStream file) throws Exception {
        // A random UUID serves as the multipart boundary for this request.
        String boundary = UUID.randomUUID().toString();
        // The whole body is buffered in memory first so its exact length is known for
        // setFixedLengthStreamingMode; the file's full size is held in the heap while sending.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Each parameter becomes one form-data part: boundary line, disposition header,
                // blank line, value, then CRLF.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + fileName.replace("\"", "") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        byte[] buffer = new byte[8192];
        // Copies the file in 8 KB chunks until read reports the end of the stream.
        for (int read; (read = file.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        // Closes the stream that upload opened, once it has been fully copied.
        file.close();
        // The leading CRLF ends the file part; the trailing "--" after the boundary ends the whole
        // body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 15 s to connect and 60 s per read while waiting for the answer.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(body.size());
            body.writeTo(connection.getOutputStream());
            // Only 200 counts as success; 201 or 413, for instance, is logged and gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MRGSLog.error("MRGSMyComSupport upload answered " + connection.getResponseCode());
                return null;
            }
            return MRGSStreamUtils.streamToString(connection.getInputStream());
        } finally {
            // Disconnects on every path, including the early null return and thrown exceptions.
            connection.disconnect();
        }
    }
}
