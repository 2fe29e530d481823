/*
 * Checks DialogUtils, FileUriUtils and ToastUtils. The dialog tests run against a started
 * MainActivity. Each one opens a dialog, presses a button on the latest dialog, and reads what the
 * callbacks appended to a shared StringBuilder, or which toast appeared.
 */
package com.dallavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dallavan.musicplayer.activity.MainActivity;
import com.dallavan.musicplayer.util.DialogUtils;
import com.dallavan.musicplayer.util.FileUriUtils;
import com.dallavan.musicplayer.util.ToastUtils;
import com.mp3.music.download.search.musicplayer.pro.unlimited.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DialogsTest extends AppTestBase {

    /**
     * Callbacks append here in order, so one string shows which ones ran and in what sequence.
     */
    private final StringBuilder calls = new StringBuilder();

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latest().getButton(button).performClick();
        // Runs work the click posted, such as dismissing the dialog and calling back.
        idle();
    }

    @Test
    public void editDialogHandsOnTrimmedTextAndRefusesEmptyInput() {
        MainActivity main = startApp();
        DialogUtils.showEditDialog(main, "Rename", "Old", "Name is empty", text -> calls.append(text));
        EditText edit = latest().findViewById(R.id.edit_text);
        assertEquals("Old", edit.getText().toString());
        // The surrounding spaces check that the callback gets trimmed text.
        edit.setText("  New name ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("New name", calls.toString());

        // Opened with null text. Whitespace-only input must show the empty-input toast and skip
        // the callback, so calls still reads "New name".
        DialogUtils.showEditDialog(main, "Rename", null, "Name is empty", text -> calls.append(text));
        latest().<EditText>findViewById(R.id.edit_text).setText("   ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("New name", calls.toString());
    }

    @Test
    public void messageAndConfirmDialogsCallBackOnOkOnly() {
        MainActivity main = startApp();
        DialogUtils.showMessageDialog(main, "Title", "Message", () -> calls.append("message"));
        press(DialogInterface.BUTTON_POSITIVE);
        DialogUtils.showConfirmDialog(main, "Title", "Sure?", () -> calls.append(" confirm"));
        press(DialogInterface.BUTTON_NEGATIVE);
        DialogUtils.showConfirmDialog(main, "Title", "Sure?", () -> calls.append(" confirmed"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The negative button dropped " confirm", so only "message" and " confirmed" were
        // appended.
        assertEquals("message confirmed", calls.toString());
    }

    @Test
    public void fileUriComesFromTheAppsFileProvider() {
        File file = new File(app.getFilesDir(), "song.mp3");
        // Expects the authority to be the package name plus ".provider", with the file under the
        // files path.
        assertEquals("content://com.mp3.music.download.search.musicplayer.pro.unlimited.provider/files/song.mp3",
                FileUriUtils.getFileUri(app, file).toString());
    }

    @Test
    public void toastsShowOnTheToastBackground() {
        ToastUtils.showToastRes(app, R.string.msg_cancel_timer, 0);
        assertEquals(app.getString(R.string.msg_cancel_timer), ShadowToast.getTextOfLatestToast());
        // Only requires that the toast's view has some background.
        assertNotNull(ShadowToast.getLatestToast().getView().getBackground());
    }
}
