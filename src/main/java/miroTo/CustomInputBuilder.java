/*
 * Builds an AlertDialog around one EditText. A subclass only implements generateResult to turn the
 * typed text into a T, throwing IllegalArgumentException to reject it.
 */
package miroTo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import org.andengine.util.call.Callback;

/**
 * Text input dialog: the edit text starts with the default text; OK hands generateResult's value
 * to the callback (a refused input shows the error text), cancel calls the cancel listener.
 */
public abstract class CustomInputBuilder<T> extends AlertDialog.Builder {

    public CustomInputBuilder(final Context pContext, final String pTitleResText, final String pMessageResText, final String pErrorResText, final int pIconResID, final String pDefaultText, final Callback<T> pSuccessCallback, final DialogInterface.OnCancelListener pOnCancelListener) {
        super(pContext);
        final EditText editText = new EditText(pContext);
        editText.setText(pDefaultText);
        setTitle(pTitleResText);
        setMessage(pMessageResText);
        setIcon(pIconResID);
        setView(editText);
        setOnCancelListener(pOnCancelListener);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                T result;
                try {
                    result = generateResult(editText.getText().toString());
                } catch (IllegalArgumentException e) {
                    // A refused input shows the error toast and skips the callback, and the dialog
                    // still closes because the positive button dismisses it.
                    Toast.makeText(pContext, pErrorResText, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only IllegalArgumentException is caught; any other exception from generateResult
                // propagates out of the click handler.
                pSuccessCallback.onCallback(result);
            }
        });
        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss(), so the cancel listener runs for this button as
                // well as for Back.
                dialog.cancel();
            }
        });
    }

    protected abstract T generateResult(String pInput);
}
