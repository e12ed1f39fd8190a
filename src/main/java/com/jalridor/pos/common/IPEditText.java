package com.jalridor.pos.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * IPv4 address input: four number fields joined by dots. Typing a dot or a third digit moves
 * to the next field; a delete in an empty field goes back to the one before.
 */
public class IPEditText extends LinearLayout {
    private final EditText[] parts = new EditText[4];

    public IPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                TextView dot = new TextView(context);
                dot.setText(".");
                addView(dot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            parts[i] = buildPart(context, i);
            addView(parts[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private EditText buildPart(Context context, final int index) {
        final EditText part = new EditText(context);
        part.setGravity(Gravity.CENTER);
        part.setSingleLine(true);
        // Digits and the dot are typed; the dot only moves on and is never kept.
        part.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        part.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        part.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int dot = text.indexOf('.');
                if (dot >= 0) {
                    s.delete(dot, dot + 1);
                    focusPart(index + 1);
                } else if (text.length() > 3) {
                    s.delete(3, text.length());
                } else if (text.length() == 3 && part.hasFocus()) {
                    focusPart(index + 1);
                }
            }
        });
        part.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && part.getText().length() == 0 && index > 0) {
                    focusPart(index - 1);
                    return true;
                }
                return false;
            }
        });
        return part;
    }

    private void focusPart(int index) {
        if (index >= 0 && index < parts.length) {
            parts[index].requestFocus();
            parts[index].setSelection(parts[index].getText().length());
        }
    }

    /**
     * Fills the four fields from "a.b.c.d"; missing parts are left empty.
     */
    public void setIpToView(String ip) {
        String[] values = ip == null ? new String[0] : ip.trim().split("\\.");
        for (int i = 0; i < parts.length; i++) {
            parts[i].setText(i < values.length ? values[i] : "");
        }
    }

    /**
     * The address as "a.b.c.d", or null while a field is empty or above 255.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String value = parts[i].getText().toString().trim();
            int number;
            try {
                number = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return null;
            }
            if (number < 0 || number > 255) {
                return null;
            }
            if (i > 0) {
                sb.append('.');
            }
            sb.append(number);
        }
        return sb.toString();
    }

    /**
     * Takes the focus off all four fields, so the dialog opens with no keyboard. The row itself
     * holds the focus, or the window would hand it straight back to the first field.
     */
    public void cleaarIpFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
        for (EditText part : parts) {
            part.clearFocus();
        }
    }
}
