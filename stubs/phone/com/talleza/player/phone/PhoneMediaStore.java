/*
 * Stand-in for the phone's media store (a device that can't be had here): a plain ContentProvider
 * under the authority "media" that serves the videos of the run's media list. Not a test.
 */
package com.talleza.player.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PhoneMediaStore extends ContentProvider {

    private static final String[] COLUMNS = {"_id", "title", "_data", "duration", "bucket_display_name"};
    private static final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Serves the videos of a list file, one a line: title, path, duration in ms, album (commas
     * between them). A null file serves no video.
     */
    public static void install(File list) throws IOException {
        rows.clear();
        if (list != null) {
            for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (f.length == 4)
                    rows.add(new Object[]{rows.size() + 1, f[0].trim(), f[1].trim(), Long.parseLong(f[2].trim()), f[3].trim()});
            }
        }
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The whole list, or the one row whose _id ends the uri (content://media/.../<id>). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String last = uri.getLastPathSegment();
        for (Object[] row : rows) {
            if (last != null && last.matches("[0-9]+") && !last.equals(String.valueOf(row[0])))
                continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                values[i] = row[indexOf(columns[i])];
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COLUMNS.length; i++)
            if (COLUMNS[i].equals(column))
                return i;
        throw new IllegalArgumentException("No column " + column);
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
