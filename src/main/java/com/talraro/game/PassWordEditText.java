/*
 * Provides a single-line EditText for a payment PIN. A replacement transformation shows each digit
 * 0 to 9 as a dot while the stored text keeps the real digits. A TextWatcher reports every edit to
 * the one listener set through setOnPasswordFullListener, and edits are ignored until a listener
 * is set.
 */
package com.talraro.game;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位数字支付密码输入框：每位数字显示为圆点，输满六位回调 passwordFull
 */
public class PassWordEditText extends EditText {
    public static final int PASSWORD_LENGTH = 6;
    private PasswordFullListener listener;

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 先设为单行，之后设置数字输入类型时不会换掉圆点显示
        setSingleLine(true);
        setTransformationMethod(new ReplacementTransformationMethod() {
            @Override
            protected char[] getOriginal() {
                // The two arrays are parallel, so the character at each index of the original is
                // displayed as the one at the same index of the replacement. Characters that are
                // not digits show unchanged.
                return "0123456789".toCharArray();
            }

            @Override
            protected char[] getReplacement() {
                return "●●●●●●●●●●".toCharArray();
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                listener.passwordChanged(s.toString());
                // The test is equality, so passwordFull fires only when the text is exactly six
                // characters long, right after passwordChanged has reported the same text. Text
                // that grows past six does not fire it again until it returns to six.
                if (s.length() == PASSWORD_LENGTH) {
                    listener.passwordFull(s.toString());
                }
            }
        });
    }

    public void setOnPasswordFullListener(PasswordFullListener listener) {
        this.listener = listener;
    }

    public interface PasswordFullListener {
        void passwordFull(String value);

        void passwordChanged(String value);
    }
}
