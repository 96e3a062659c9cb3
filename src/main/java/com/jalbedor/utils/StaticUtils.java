/*
 * Gathers helpers shared by the screens, plus two static screen-size fields that
 * setWindowDimensions fills and that read 0 until it runs. Images flow from getOutputMediaFileUri,
 * which names a camera target in GALLERY_FOLDER_PATH, to getImageFromCamera, which asks FileUtils
 * for a file path and passes it with the uri to getResizeImage. getResizeImage decodes through
 * ScalingUtilities, scales and applies the EXIF rotation, and bitmapToFile writes the result back
 * as a JPEG in the same folder, which deleteDirectory can clear later. Date helpers convert
 * between the form, server and chat patterns with a fresh SimpleDateFormat per call, parsing in
 * Locale.US and displaying in the device locale.
 */
package com.jalbedor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalbedor.utils.pickImage.FileUtils;
import com.jalbedor.utils.pickImage.ScalingUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: screen size, network check, toast, keyboard, password
 * hashing, date and time strings, jabber ids and picked images.
 *
 * Date strings: the server takes and gives dates as "yyyy-MM-dd" (a time part
 * "yyyy-MM-dd HH:mm:ss" may follow); chat time stamps are local "yyyy-MM-dd HH:mm:ss".
 */
public class StaticUtils {

    /**
     * Screen size in pixels, set by setWindowDimensions; 0 until then.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    /**
     * Folder that holds the camera captures and the picked images waiting for upload. It is
     * deleted after a successful profile upload.
     */
    public static final String GALLERY_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "JalbeDor";

    /**
     * Date format the web API uses, e.g. "1990-03-05".
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Format of the birth date field of the sign-up form, e.g. "5/3/1990".
     */
    private static final String INPUT_DATE_FORMAT = "d/M/yyyy";
    /**
     * Format of chat message time stamps, e.g. "2016-03-05 14:07:09".
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The display patterns format with the device locale, so month names and AM/PM markers follow
     * the user's language.
     */
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    /**
     * 12-hour clock with a marker, so 14:07 shows as 02:07 PM in English.
     */
    private static final String DISPLAY_TIME_FORMAT = "hh:mm a";

    /**
     * Size of the images sent to the server: they are cropped to this square.
     */
    private static final int UPLOAD_IMAGE_SIZE = 800;

    /**
     * Stores the screen width and height in SCREEN_WIDTH and SCREEN_HEIGHT.
     */
    public static void setWindowDimensions(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // When the window service is absent, the resource metrics are used instead, so the fields
        // are still set; the context is dereferenced either way and must not be null.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        // Values describe the orientation at the time of the call, so after a rotation they keep
        // the old sizes until this runs again.
        SCREEN_WIDTH = displayMetrics.widthPixels;
        SCREEN_HEIGHT = displayMetrics.heightPixels;
    }

    /**
     * @return true when a network connection is up
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing service counts as offline instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when
        // there is no default network, which counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a short toast. Must be called on the UI thread.
     */
    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token; when no view has the focus, the window's
        // decor view supplies one so the keyboard still closes.
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (inputMethodManager != null && view != null) {
            // Flags 0 puts no condition on the hide, so it works whether the keyboard was shown
            // implicitly or forced.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the focused view; when nothing has the focus yet, forces it
     * open so that the view focused next receives the input.
     */
    public static void showKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // toggleSoftInput needs no view, which is why it serves the unfocused case;
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
            // hideKeyBoard.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Math.round gives the nearest whole pixel: 16 dp at density 1.5 is 24 px, and at density
        // 2.625 it is 42 px.
        return Math.round(dp * density);
    }

    /**
     * One-way hash of a password: SHA-256 of its UTF-8 bytes as 64 lower-case hex digits. The
     * server stores and compares this string as it is.
     */
    public static String encryptPassword(String password) {
        // A null password is hashed as the empty string, so it yields a fixed 64-digit value
        // instead of an exception.
        if (password == null) {
            password = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0..255, so each byte becomes exactly two
                // digits: byte -1 gives "ff", byte 10 gives "0a"; the fixed locale keeps the
                // output independent of the device setting.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run either.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts a form date "d/M/yyyy" (e.g. "5/3/1990") to the server's "yyyy-MM-dd"
     * ("1990-03-05"). A null date gives ""; a date in another form is returned trimmed as it is.
     */
    public static String serverDateFormate(String date) {
        return serverDateFormate(date, INPUT_DATE_FORMAT);
    }

    /**
     * The same for a date in the given form, e.g. Facebook's birthday "MM/dd/yyyy".
     */
    public static String serverDateFormate(String date, String inputDateFormat) {
        if (date == null) {
            return "";
        }
        // Trimming lets values with surrounding spaces parse; the trimmed text is also what comes
        // back on failure.
        String text = date.trim();
        try {
            // A new formatter per call because SimpleDateFormat is not thread-safe, so this may
            // run on any thread; Locale.US keeps parsing independent of the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat, Locale.US);
            // Strict parsing rejects impossible days: "31/2/1990" throws and comes back as it is,
            // where a lenient parser would roll it into March. Text after a complete date is still
            // ignored, so "5/3/1990 x" gives "1990-03-05".
            inputFormat.setLenient(false);
            Date parsed = inputFormat.parse(text);
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).format(parsed);
        } catch (ParseException e) {
            return text;
        }
    }

    /**
     * Age in whole years today of someone born on the given day. monthOfYear is 0-based, as
     * DatePicker gives it.
     */
    public static int getAge(int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        // Starts from the year difference and takes one off while this year's birthday is still
        // ahead. Example: born year 2000, monthOfYear 5, day 20, checked when today is year 2020,
        // month 5, day 10: 2020 - 2000 = 20, same month and 10 < 20, so 19.
        int age = today.get(Calendar.YEAR) - year;
        int todayMonth = today.get(Calendar.MONTH);
        if (todayMonth < monthOfYear
                || (todayMonth == monthOfYear && today.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
            age--;
        }
        // A birth day in the future would give a negative count; it is clamped to 0.
        return age < 0 ? 0 : age;
    }

    /**
     * @return the current local date and time as "yyyy-MM-dd HH:mm:ss", the chat time stamp
     */
    public static String getDateTime() {
        // The stamp carries no time zone: it is the device's local wall-clock time, which
        // getDisplayDate and getDisplayTime read back with the same pattern.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Date part of a chat time stamp for the date header, e.g. "05 Mar 2016"; "" when the time
     * stamp cannot be read.
     */
    public static String getDisplayDate(String timeStamp) {
        Date date = parseDate(timeStamp, DATE_TIME_FORMAT);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Time part of a chat time stamp, e.g. "02:07 PM"; "" when the time stamp cannot be read.
     */
    public static String getDisplayTime(String timeStamp) {
        Date date = parseDate(timeStamp, DATE_TIME_FORMAT);
        if (date == null) {
            return "";
        }
        // Only hours and minutes are shown; the seconds of the stamp are dropped.
        return new SimpleDateFormat(DISPLAY_TIME_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Subscription date from the server, "yyyy-MM-dd" optionally followed by a time
     * ("2016-03-05" or "2016-03-05 14:07:09"), shown as "05 Mar 2016". Anything else is
     * shown as it came; null gives "".
     */
    public static String getDisplayDateInSubs(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        // Only the date pattern is parsed, and parsing stops after the day, so a trailing time is
        // ignored.
        Date date = parseDate(serverDate, SERVER_DATE_FORMAT);
        if (date == null) {
            // Returned untrimmed, while parseDate trims before reading; an empty string fails to
            // parse and comes back as it is.
            return serverDate;
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Shared by the display helpers: returns null for null or unreadable text, so each caller
     * chooses its own fallback.
     */
    private static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // parse reads the pattern from the start and ignores anything after it.
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Jabber id as the app keeps it: the local part of an XMPP address, without domain and
     * resource, lower-cased. "JalbeDor12@chat.example/jalbedor" gives "jalbedor12". null gives "".
     */
    public static String getJabber(String address) {
        if (address == null) {
            return "";
        }
        String jabberId = address;
        // The resource is cut before the local part, which matters when no '@' precedes the slash:
        // "host/res@x" becomes "host", whereas cutting at '@' first would leave "host/res".
        int slash = jabberId.indexOf('/');
        if (slash >= 0) {
            jabberId = jabberId.substring(0, slash);
        }
        int at = jabberId.indexOf('@');
        if (at >= 0) {
            jabberId = jabberId.substring(0, at);
        }
        // Locale.US lower-casing avoids locale-specific mappings such as the Turkish dotless i, so
        // the same id always maps to the same key.
        return jabberId.toLowerCase(Locale.US);
    }

    /**
     * @return a file uri in GALLERY_FOLDER_PATH where the camera can write a new photo
     */
    public static Uri getOutputMediaFileUri() {
        File folder = new File(GALLERY_FOLDER_PATH);
        if (!folder.exists()) {
            // Creates the folder, with any missing parents, before the first capture.
            folder.mkdirs();
        }
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // return the same file.
        File mediaFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Only the uri is made; the file itself is not created here.
        return Uri.fromFile(mediaFile);
    }

    /**
     * Reads the photo the camera wrote to imageUri, cropped to the upload size and turned
     * upright. Returns null when there is no readable photo. The context is needed only for a
     * content uri.
     */
    public static Bitmap getImageFromCamera(Context context, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        // FileUtils gives a path for file, media store and document uris, or null; getResizeImage
        // then reads the uri itself.
        String imagePath = FileUtils.getPath(context, imageUri);
        // Both sides are UPLOAD_IMAGE_SIZE with CROP, so the result is the centre 800 x 800 square
        // of the photo.
        return getResizeImage(context, UPLOAD_IMAGE_SIZE, UPLOAD_IMAGE_SIZE, ScalingUtilities.ScalingLogic.CROP,
                true, imagePath, imageUri);
    }

    /**
     * Decodes an image at about the given size and scales it by the scaling logic. The file path
     * is used when it names a file, else the uri is read through the context. With
     * correctOrientation the EXIF orientation of the photo is applied, so it shows upright.
     * Returns null when the image cannot be read.
     */
    public static Bitmap getResizeImage(Context context, int dstWidth, int dstHeight,
                                        ScalingUtilities.ScalingLogic scalingLogic, boolean correctOrientation,
                                        String imagePath, Uri uri) {
        Bitmap unscaledBitmap = null;
        // The path wins only when it names an existing file; a stale or unreachable path falls
        // through to the uri, which needs a context.
        boolean fromFile = imagePath != null && new File(imagePath).isFile();
        if (fromFile) {
            unscaledBitmap = ScalingUtilities.decodeFile(imagePath, dstWidth, dstHeight, scalingLogic);
        } else if (context != null && uri != null) {
            unscaledBitmap = ScalingUtilities.decodeUri(context, uri, dstWidth, dstHeight, scalingLogic);
        }
        if (unscaledBitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, scalingLogic);
        // The sampled decode is only roughly the right size and the previous step drew it to the
        // exact size; createScaledBitmap always draws into a new bitmap, so the source is recycled
        // here to release its pixels at once.
        if (scaledBitmap != unscaledBitmap) {
            unscaledBitmap.recycle();
        }

        if (correctOrientation) {
            // EXIF is read from the path only when the pixels came from it, otherwise from the
            // uri, so the rotation matches the decoded source. Rotation follows scaling, so with
            // 90 or 270 degrees a non-square result comes out as dstHeight x dstWidth.
            int degrees = getExifRotation(context, fromFile ? imagePath : null, uri);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // The filter flag smooths the rotated pixels; for multiples of 90 degrees the
                // width and height simply swap.
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                        scaledBitmap.getHeight(), matrix, true);
                if (rotatedBitmap != scaledBitmap) {
                    scaledBitmap.recycle();
                }
                scaledBitmap = rotatedBitmap;
            }
        }
        return scaledBitmap;
    }

    /**
     * Clockwise rotation in degrees that the EXIF data of the image asks for; 0 when unknown.
     */
    private static int getExifRotation(Context context, String imagePath, Uri uri) {
        ExifInterface exif = null;
        InputStream in = null;
        try {
            if (imagePath != null) {
                // A path is read directly and works on every API level.
                exif = new ExifInterface(imagePath);
            } else if (context != null && uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                // The stream constructor of ExifInterface exists only from API 24, hence the
                // version check above; below it, a uri without a path keeps rotation 0.
                if (in != null) {
                    exif = new ExifInterface(in);
                }
            }
        } catch (Exception e) {
            // Any failure to open or read the EXIF data counts as no rotation instead of failing
            // the whole image.
            exif = null;
        } finally {
            if (in != null) {
                try {
                    // Closed only after ExifInterface has read it, on success and failure alike.
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        if (exif == null) {
            return 0;
        }
        // A missing tag defaults to ORIENTATION_NORMAL; mirrored and transposed orientations fall
        // to the default and give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG file in GALLERY_FOLDER_PATH, for the upload.
     *
     * @return the new file, or null when it could not be written
     */
    public static File bitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(GALLERY_FOLDER_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // createTempFile inserts a unique number between prefix and suffix and creates a file
            // that did not exist, so an earlier upload file is never overwritten.
            File file = File.createTempFile("IMG_", ".jpg", folder);
            out = new FileOutputStream(file);
            // Quality 90 of 100; the flush pushes the bytes to the file before the stream is
            // closed in finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // A file created before the failure stays in the folder until deleteDirectory clears
            // it.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Deletes the folder with everything in it.
     *
     * @return true when the folder is gone
     */
    public static boolean deleteDirectory(Context context, File directory) {
        // A null or already missing folder counts as deleted.
        if (directory == null || !directory.exists()) {
            return true;
        }
        // listFiles is null for a plain file or an unreadable folder; then only the final delete
        // runs, so passing a plain file deletes it.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Depth-first, because File.delete removes only empty folders: subfolders are
                    // emptied and removed before their parent. Results of the inner deletes are
                    // not kept.
                    deleteDirectory(context, file);
                } else {
                    file.delete();
                }
            }
        }
        // The result comes only from this last delete, which fails if any child was left behind.
        return directory.delete();
    }
}
