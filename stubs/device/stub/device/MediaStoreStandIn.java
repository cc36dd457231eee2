/*
 * Stands in for the phone's media store (MediaStore, authority "media"), which Robolectric lacks:
 * the app registers a camera photo in it (diary/util/ImageUtils.registerDatabase) and reads an
 * image's file path back from its DATA column (setting/util/FileHelper.getImageFilePathFromUri).
 * Rows live in memory; a photo in the gallery is a row, picked by its content URI. Robolectric
 * also keeps the shared storage's public folders (Pictures, DCIM) apart from the storage itself;
 * on a phone they lie in it, as the app's FileProvider paths expect, so install joins them.
 */
package stub.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public final class MediaStoreStandIn extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    public static MediaStoreStandIn install() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** A photo kept in the gallery: the content URI a gallery app hands back when it is picked. */
    public Uri addImage(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        long id = ContentUris.parseId(uri);
        if (id >= 1 && id <= rows.size()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = rows.get((int) id - 1).get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
