/*
 * String keys for the app's SharedPreferences, kept in one place so every reader and writer uses
 * the same name. Each constant only names a key; its type and default are chosen where it is read,
 * for example PREF_NUM_OF_SONG_HISTORY is read as an int that defaults to 50.
 */
package com.dallavan.musicplayer.util;

public class PrefKeys {

    /**
     * Written by the timer dialog together with PREF_TIME_COUNTDOWN (minutes, int) and
     * PREF_START_TIME (millis, long), and all three are zeroed when the timer is turned off.
     */
    public static final String PREF_ENABLE_TIMER = "pref_enable_timer";
    /**
     * An int count of history entries, stored from the parsed settings choice.
     */
    public static final String PREF_NUM_OF_SONG_HISTORY = "pref_num_of_song_history";
    public static final String PREF_WALLPAPER = "pref_wallpaper";
    public static final String PREF_WALLPAPER_POS = "pref_wallpaper_pos";
    public static final String PREF_IS_GRID = "pref_is_grid";
    public static final String PREF_FIRST_LAUNCH = "pref_first_launch";
    public static final String PREF_ENABLE_LOCK_SCREEN = "pref_enable_lock_screen";
    public static final String PREF_USE_WALLPAPER = "pref_use_wallpaper";
    public static final String PREF_COLOR_POSITION = "pref_color_position";
    public static final String PREF_COLOR_CODE = "pref_color_code";

    /**
     * When true, this flag overrides PREF_ENABLE_LOCK_SCREEN: the settings screen forces that key
     * to false and refuses any toggle.
     */
    public static final String PREF_CANCEL_ENABLE_LOCK_SCREEN = "pref_cancel_enable_lock_screen";
    public static final String PATH_FOLDER = "path_folder";
    public static final String SONG_LAST_SEC = "song_last_sec";
    public static final String SONG_TITLE = "title";
    public static final String PREF_SHUFFLE = "pref_shuffle";
    public static final String PREF_REPEAT_ONE = "pref_repeat_one";
    public static final String PREF_LIST_FAVORITES = "pref_list_favorites";
    public static final String PREF_LIST_HISTORY = "pref_list_history";

    public static final String PREF_TIME_COUNTDOWN = "pref_time_countdown";
    /**
     * Holds a Locale language code; when it is absent, readers fall back to the device default.
     */
    public static final String PREF_LANGUAGE = "pref_language";
    public static final String PREF_SORT_SONG_BY = "pref_sort_song_by";
    public static final String PREF_SORT_SONG_ORDER = "pref_sort_song_order";
    public static final String PREF_SORT_ALBUM_BY = "pref_sort_album_by";
    public static final String PREF_SORT_ALBUM_ORDER = "pref_sort_album_order";
    public static final String PREF_SORT_ARTIST_BY = "pref_sort_artist_by";
    public static final String PREF_SORT_ARTIST_ORDER = "pref_sort_artist_order";
    public static final String PREF_SORT_PLAYLIST_BY = "pref_sort_playlist_by";
    public static final String PREF_SORT_PLAYLIST_ORDER = "pref_sort_playlist_order";
    public static final String PREF_SORT_FOLDER_BY = "pref_sort_folder_by";
    public static final String PREF_SORT_FOLDER_ORDER = "pref_sort_folder_order";
    public static final String PREF_REPEAT_ALL = "pref_repeat_all";
    public static final String PREF_THEME_INDEX = "pref_theme_index";

    public static final String PREF_BUY_PRO_VERSION = "pref_buy_pro_version";

    public static final String SONG_POS = "song_pos";
    public static final String SONG_ID = "song_id";
    public static final String SONG_LIST_ID = "song_list_id";
    public static final String SONG_TYPE = "song_type";

    public static final String PREF_REQ_CODE = "pref_req_code";
    public static final String PREF_START_TIME = "pref_start_time";

}
