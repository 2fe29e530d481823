/*
 * Turns a File into a shareable Uri. On Android N and above it returns a support FileProvider
 * content URI under a fixed authority, which must match a provider declared in the manifest; below
 * N it returns a plain file URI.
 */
package com.dallavan.musicplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtils {

    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android N or above
            uri = FileProvider.getUriForFile(context,
                    "com.mp3.music.download.search.musicplayer.pro.unlimited.provider",
                    file);
        } else { // android N below
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}
