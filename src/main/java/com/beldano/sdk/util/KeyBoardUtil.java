/*
 * Hides the soft keyboard for the window that holds the given EditText.
 */
package com.beldano.sdk.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class KeyBoardUtil {

    public static void closeKeyboard(EditText editText) {
        // The service is taken from the EditText's own context, so no separate Context parameter
        // is needed.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
