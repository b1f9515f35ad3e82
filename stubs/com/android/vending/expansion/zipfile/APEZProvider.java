/*
 * Stand-in for Google's APK-expansion zip provider (not served on Maven Central): serves each entry
 * of the main expansion file, Android/obb/<package>/main.<versionCode>.<package>.obb, by its name
 * as the path of a content URI (content://<authority>/<entry>). The entry is copied to the cache
 * folder and that copy is served.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class APEZProvider extends ContentProvider {

    public static File mainFile(Context context) throws PackageManager.NameNotFoundException {
        String name = context.getPackageName();
        int version = context.getPackageManager().getPackageInfo(name, 0).versionCode;
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main." + version + "." + name + ".obb");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = uri.getPath().substring(1);
        try {
            ZipFile zip = new ZipFile(mainFile(getContext()));
            try {
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    throw new FileNotFoundException(name);
                }
                File copy = new File(getContext().getCacheDir(), name.replace('/', '_'));
                InputStream in = zip.getInputStream(entry);
                FileOutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
            } finally {
                zip.close();
            }
        } catch (IOException | PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException(name + ": " + e.getMessage());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // This stub answers null, while the library's provider answers a cursor listing the
        // entries of the expansion files.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
