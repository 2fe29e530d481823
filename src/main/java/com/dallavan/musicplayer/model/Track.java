/*
 * An immutable value for one media store song, built from a cursor row by MediaHelper.
 * PlaybackService compares instances by identity, so the same song read again is a different
 * object.
 */
package com.dallavan.musicplayer.model;

/**
 * One song of the device's media store.
 */
public class Track {

    private final long id;
    private final String title;
    private final String artist;
    private final String path;
    private final long albumId;

    public Track(long id, String title, String artist, String path, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The file that MediaPlayer plays.
     */
    public String getPath() {
        return path;
    }

    /**
     * The media store's album-art Uri of the track's album.
     */
    public String getAlbumArtPath() {
        // Built from the album id rather than read from the store; MediaHelper.loadAlbumArt opens
        // it and returns null when nothing can be decoded.
        return "content://media/external/audio/albumart/" + albumId;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows this text as each list row.
        return title + " - " + artist;
    }
}
