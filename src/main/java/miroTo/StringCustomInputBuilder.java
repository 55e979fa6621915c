/*
 * Specializes the input dialog builder for text: the constructor forwards every argument to
 * CustomInputBuilder unchanged, and generateResult does no parsing or validation.
 */
package miroTo;

import android.content.Context;
import android.content.DialogInterface;

import org.andengine.util.call.Callback;

/**
 * Text input dialog that returns the entered text as is.
 */
public class StringCustomInputBuilder extends CustomInputBuilder<String> {

    public StringCustomInputBuilder(final Context pContext, final String pTitleResText, final String pMessageResText, final String pErrorResText, final int pIconResID, final String pDefaultText, final Callback<String> pSuccessCallback, final DialogInterface.OnCancelListener pOnCancelListener) {
        super(pContext, pTitleResText, pMessageResText, pErrorResText, pIconResID, pDefaultText, pSuccessCallback, pOnCancelListener);
    }

    @Override
    protected String generateResult(String pInput) {
        return pInput;
    }

}
