/*
 * Turns a Uri into a file system path by its scheme and authority. File Uris return their path
 * directly. Document Uris from the media or downloads providers are first mapped to a content Uri
 * and a row selection, and other content Uris are queried as they are. Every lookup goes through
 * getDataColumn, which reads the first row's _data value. The document check must come before the
 * plain content check, because document Uris also carry the content scheme.
 */
package com.jalridor.pos.managermachine.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri 转文件路径: file Uris give their path; content Uris, including the media and downloads
 * documents of the system picker, are looked up in their provider's "_data" column. Returns null
 * when no path can be found.
 */
public class UriToFilePathUtils {

    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.providers.media.documents".equals(authority)) {
                // A media document id has the form "type:id", so "image:42" splits into "image"
                // and "42" and queries the images table for _id 42.
                String[] split = docId.split(":");
                // Types other than image, video or audio fall back to the general external files
                // table.
                Uri contentUri = MediaStore.Files.getContentUri("external");
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The row id is bound as a selection argument, not joined into the selection text.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                long id;
                try {
                    // A non-numeric downloads id cannot be appended as a row id, so the document
                    // Uri itself is queried instead.
                    id = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return getDataColumn(context, uri, null, null);
                }
                // The numeric id is appended to the public downloads Uri to address that one row.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                return getDataColumn(context, contentUri, null, null);
            }
            // Document Uris from any other authority give null.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // Schemes other than file and content give null.
        return null;
    }

    /**
     * Queries only the _data column and returns the first row's value. It returns null when there
     * is no cursor or no row, or when any exception is thrown, after printing that exception.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no _data column, and the catch
                // below turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return with a
            // value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
