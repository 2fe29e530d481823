/*
 * Queries the external audio table of the media store with one fixed projection and turns each row
 * into a Track; every public lookup goes through query. The History is kept in prefs as
 * comma-separated ids, newest first. getHistory turns those ids into Tracks with one query per id
 * and skips ids whose song is gone. loadAlbumArt decodes an image from a content Uri such as
 * Track.getAlbumArtPath.
 */
package com.dallavan.musicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dallavan.musicplayer.model.Track;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's songs from the media store.
 */
public class MediaHelper {

    /**
     * query reads the columns by position, so this order must stay: 0 id, 1 title, 2 artist, 3
     * path, 4 album id.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID};

    /**
     * All music on the device, in the given sort order.
     */
    public static List<Track> getTracks(Context context, String sortOrder) {
        // IS_MUSIC is non-zero for music, so other audio files are left out; the 0 is passed as a
        // bound argument.
        return query(context, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, sortOrder);
    }

    /**
     * The track with this media store id, or null when there is none.
     */
    public static Track getTrackById(Context context, long id) {
        // An id matches at most one row; no match gives an empty list and so null.
        List<Track> tracks = query(context, MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)}, null);
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    /**
     * The last played tracks, newest first, at most as many as the history setting keeps.
     */
    public static List<Track> getHistory(Context context) {
        List<Track> tracks = new ArrayList<>();
        int max = AppUtils.getPrefs(context).getInt(PrefKeys.PREF_NUM_OF_SONG_HISTORY, 50);
        for (long id : getHistoryIds(context)) {
            // The loop stops at the setting's size even when the saved list is longer, so lowering
            // the setting shortens the list at once.
            if (tracks.size() >= max) {
                break;
            }
            Track track = getTrackById(context, id);
            // Deleted songs are skipped, so the result can be shorter than the saved id list.
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * The ids saved in PREF_LIST_HISTORY, a comma-separated list, newest first.
     */
    public static List<Long> getHistoryIds(Context context) {
        List<Long> ids = new ArrayList<>();
        String saved = AppUtils.getPrefs(context).getString(PrefKeys.PREF_LIST_HISTORY, "");
        // TextUtils.split returns an empty array for an empty string, so no saved history gives no
        // ids. An entry that is not a number makes Long.parseLong throw NumberFormatException.
        for (String id : TextUtils.split(saved, ",")) {
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    /**
     * The album art behind the path, or null when the album has none.
     */
    public static Bitmap loadAlbumArt(Context context, String path) {
        if (path == null) {
            return null;
        }
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Track> query(Context context, String selection, String[] args, String sortOrder) {
        List<Track> tracks = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, args, sortOrder);
        // The resolver can return null instead of a cursor; that gives an empty list.
        if (cursor == null) {
            return tracks;
        }
        try {
            while (cursor.moveToNext()) {
                tracks.add(new Track(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4)));
            }
        } finally {
            // The cursor is closed in finally, so it is released even when building a Track
            // throws.
            cursor.close();
        }
        return tracks;
    }
}
