/*
 * A content provider that only reads the bundled assets. openAssetFile turns the URI path into an
 * asset path and opens it as a file descriptor, getType reports every URI as a JPEG, and query,
 * insert, delete and update change nothing.
 */
package com.mivorio.dev352826.app375738.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets other apps read the app's photos: content://<authority>/<asset path> opens that asset. The
 * galleries' share intents hand out these URIs.
 */
public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // No setup: the assets are reached through the context on each open.
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        try {
            // openFd needs the asset stored uncompressed in the package; a compressed or missing
            // asset throws IOException, which is reported as not found.
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            // ContentResolver callers expect FileNotFoundException, and FileAssetProviderTest
            // checks for it.
            throw new FileNotFoundException("No asset " + assetPath);
        }
    }

    @Override
    public String getType(Uri uri) {
        // One fixed type whatever the path.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // query returns no cursor, insert no URI, and delete and update report zero rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
