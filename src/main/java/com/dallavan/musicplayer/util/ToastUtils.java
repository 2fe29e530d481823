/*
 * Shows a toast whose view background is the bg_toast drawable. The two methods differ only in
 * taking the message as text or as a string resource id.
 */
package com.dallavan.musicplayer.util;

import android.content.Context;
import android.widget.Toast;

import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

public class ToastUtils {
    public static void showToast(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.getView().setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }
    public static void showToastRes(Context context, int msgId, int duration) {
        Toast toast = Toast.makeText(context, msgId, duration);
        toast.getView().setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }
}
