/*
 * Writes a diagnostic file through MediaStore into a fixed folder under Downloads, on API 29 and
 * above. The constructor derives the MIME type and looks for an existing row with the same
 * relative path and display name; if one is found, its URI is reused. Otherwise openStream first
 * inserts a row marked pending, and finish clears that mark so the file becomes visible. Streams
 * open in append mode, and openStream and finish synchronize on the instance.
 */
package app.timesync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Optional;

public final class MediaStoreFileTarget extends DiagnosticFileTarget {
    public final Uri collectionUri;
    public final String mimeType;
    public final ContentResolver resolver;
    public Uri itemUri;
    /**
     * Non-null only between this instance's insert and finish; this is how finish knows it must
     * clear the pending mark.
     */
    public ContentValues pendingValues = null;
    /**
     * True once a row exists, so insertPendingRow adds at most one row.
     */
    public boolean rowInserted = false;

    public MediaStoreFileTarget(Context applicationContext, String fileName) {

        synchronized (this) {
            subfolder = "kmbdiag";
            this.fileName = fileName;
            Optional<String> maybeExtension = Optional.ofNullable(fileName).filter(new HasExtensionPredicate())
                    .map(new ExtensionFunction(fileName));
            // Only an exact lowercase "txt" extension gives text/plain. "trace.txt" gives
            // text/plain, while "dump.bin", "LOG.TXT" and a name without a dot give
            // application/octet-stream.
            mimeType = maybeExtension.isPresent() && maybeExtension.get().equals("txt") ? "text/plain" : "application/octet-stream";
            resolver = applicationContext.getApplicationContext().getContentResolver();

            collectionUri = android.provider.MediaStore.Files.getContentUri("external");

            // A found row means a file of this name is appended to rather than duplicated.
            itemUri = findExistingItem();

            if (itemUri != null) {
                rowInserted = true;
            }
        }
    }

    public final Uri findExistingItem() {
        Uri uri = null;
        final String[] PROJECTION_ID = {android.provider.MediaStore.MediaColumns._ID,
                android.provider.MediaStore.MediaColumns.DISPLAY_NAME};

        String COLLECTION_SELECT = android.provider.MediaStore.MediaColumns.RELATIVE_PATH + "=?";

        String[] selectionArgs;

        if (subfolder != null) {
            // Must match the RELATIVE_PATH that insertPendingRow writes, trailing slash included,
            // or earlier files are not found.
            selectionArgs = new String[]{android.os.Environment.DIRECTORY_DOWNLOADS + "/Encompass ELD/" + subfolder + '/'};
        } else {
            selectionArgs = new String[]{android.os.Environment.DIRECTORY_DOWNLOADS + "/Encompass ELD/"};
        }

        Cursor cursor = resolver.query(collectionUri, PROJECTION_ID, COLLECTION_SELECT,
                selectionArgs, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column 1 is DISPLAY_NAME, per the projection; the first exact,
                    // case-sensitive match wins.
                    String filename = cursor.getString(1);
                    if (filename.equals(fileName)) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns._ID));
                        uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                        break;
                    }
                }
            }
            cursor.close();
        }
        return uri;
    }

    @Override
    public final OutputStream openStream() throws FileNotFoundException {

        synchronized (this) {

            insertPendingRow();

            return resolver.openOutputStream(itemUri, "wa");
        }
    }

    public final void insertPendingRow() {

        if (!rowInserted) {
            pendingValues = new ContentValues();
            pendingValues.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            pendingValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            if (subfolder != null) {
                pendingValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        android.os.Environment.DIRECTORY_DOWNLOADS + "/Encompass ELD/" + subfolder + '/');
            } else {
                pendingValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        android.os.Environment.DIRECTORY_DOWNLOADS + "/Encompass ELD/");
            }
            // IS_PENDING set to 1 keeps the new file hidden from other apps while it is being
            // written.
            pendingValues.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1);

            itemUri = resolver.insert(collectionUri, pendingValues);

            rowInserted = true;
        }
    }

    @Override
    public final void finish() {
        synchronized (this) {
            // Rows found at construction were never marked pending, so only a row this instance
            // inserted is updated; a second call does nothing.
            if (pendingValues != null) {
                pendingValues.clear();
                pendingValues.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(itemUri, pendingValues, null, null);
                pendingValues = null;
            }
        }
    }
}
