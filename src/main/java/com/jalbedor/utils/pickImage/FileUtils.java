/*
 * Maps an image uri to a filesystem path so that the caller can decode by file. getPath checks the
 * uri in order: file scheme, then document-provider uris on KitKat and later, then any other
 * content uri. The last two read the media DATA column through getDataColumn, and every branch
 * returns null instead of throwing when no path is found.
 */
package com.jalbedor.utils.pickImage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the uri of a picked image into a file path.
 */
public class FileUtils {

    /**
     * Authorities of the platform's document providers; getPath matches the uri authority against
     * them exactly.
     */
    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
    private static final String DOWNLOADS_DOCUMENTS = "com.android.providers.downloads.documents";
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    /**
     * Private constructor: the class has only static methods.
     */
    private FileUtils() {
    }

    /**
     * Returns the file path behind a "file" uri, a media store "content" uri or a document uri of
     * the external storage, downloads or media providers. Returns null when the uri names no
     * reachable file (then the caller has to read the uri itself).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File uris need neither a lookup nor a context, so they are handled before the
        // null-context check.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (context == null) {
            return null;
        }

        // A document uri ends in this branch: if its provider is none of the three, the method
        // returns null below instead of querying it as a plain content uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();

            if (EXTERNAL_STORAGE_DOCUMENTS.equals(authority)) {
                // "primary:DCIM/photo.jpg"
                String[] split = documentId.split(":", 2);
                // Only the primary volume maps to a known root; ids of other volumes give null.
                // Example: "primary:DCIM/photo.jpg" becomes the external storage root plus
                // "/DCIM/photo.jpg".
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (DOWNLOADS_DOCUMENTS.equals(authority)) {
                // Ids starting with "raw:" already hold the path after the prefix.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                }
                try {
                    // A numeric id is appended to the public downloads uri and looked up; a
                    // non-numeric id throws NumberFormatException and gives null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (MEDIA_DOCUMENTS.equals(authority)) {
                // "image:42"
                String[] split = documentId.split(":", 2);
                if (split.length == 2) {
                    Uri contentUri = null;
                    // The part before the colon picks the media table and the part after is the
                    // row id matched by _ID, so "image:42" reads row 42 of the images table; any
                    // other type leaves contentUri null and ends in null.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null) {
                        return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                                new String[]{split[1]});
                    }
                }
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content uris, such as media store ones, are queried directly for DATA.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the DATA column (the file path) of the row the uri and selection name, or null.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            // Only the DATA column is requested and only the first row is read; a null cursor, an
            // empty result or an absent column all give null.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any exception from the query is logged and treated as no path.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed in every case, including after the early return of a value.
                cursor.close();
            }
        }
        return null;
    }
}
