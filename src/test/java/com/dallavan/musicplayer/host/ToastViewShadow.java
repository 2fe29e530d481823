/*
 * Replaces Toast.makeText under Robolectric so that every toast it returns carries a TextView,
 * letting code that styles the toast's view run. The resource-id overload resolves its text and
 * delegates to the CharSequence overload, so both paths get the view.
 */
package com.dallavan.musicplayer.host;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host shadow: on Android below targetSdk 30 a toast made with makeText has a view, which
 * ToastUtils styles; Robolectric's toast has none, so this gives it one.
 */
@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(new TextView(context));
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
