/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.Brivovo.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class EditTextUtils {

    /** 让输入框获得焦点并弹出软键盘 */
    public static void showKeyboard(EditText editText, Context context) {
        editText.setFocusable(true);
        // Focusable in touch mode is needed too, since requestFocus does nothing on a view that
        // cannot take focus.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 收起软键盘 */
    public static void closeSoftKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the view's window token, so nothing is hidden for an unattached view.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
