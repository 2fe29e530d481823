package com.dallavan.core;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for the maker's cross-promotion dialog ("more apps"), an ad surface that is not
 * rebuilt: it shows a plain dialog that promotes nothing.
 */
public class CrsDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle("More apps")
                .setMessage("Cross-promotion stand-in: no apps to show.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
