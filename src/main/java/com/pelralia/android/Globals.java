package com.pelralia.android;

/**
 * App-wide constants. The storage paths are relative to Environment.getExternalStorageDirectory().
 */
public final class Globals {

    /**
     * Folder that ShareUtil creates on external storage for the share files.
     */
    public static final String INTERNAL_STORAGE_PATH = "playd/";

    /**
     * Cover image handed to Instagram as the story sticker.
     */
    public static final String SHARE_INSTAGRAM_FILEPATH_TEMPCOVER = INTERNAL_STORAGE_PATH + "playd_instagram_share_tempcover.png";

    /**
     * Video MuxingHelper writes: the still cover video with the track preview as audio.
     */
    public static final String SHARE_INSTAGRAM_FILEPATH_VIDEORESULT = INTERNAL_STORAGE_PATH + "playd_instagram_share_videoresult.mp4";

    /**
     * Prefix of the app's shared (dynamic) links, the same domain as R.string.deeplink_syntax.
     */
    public static final String DEEPLINK_PLAYD_OPEN_CONTENT = "https://link.pelralia.example";

    private Globals() {
    }
}
