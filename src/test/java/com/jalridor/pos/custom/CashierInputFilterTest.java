/*
 * Types characters one by one into a real EditText that carries only CashierInputFilter, then
 * checks what stays. The cases: at most two decimals and one dot, no leading dot, no digit
 * straight after a leading zero, and digits only.
 */
package com.jalridor.pos.custom;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The money field's filter, as the float and payment fields use it: typed key by key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CashierInputFilterTest {

    /**
     * Appending one character at a time puts each key through the filter on its own, as typing
     * does.
     */
    private String type(String keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new CashierInputFilter()});
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    @Test
    public void keepsTwoDecimalsAndOneDot() {
        assertEquals("12.34", type("12.345"));
        assertEquals("1.5", type("1..5"));
    }

    @Test
    public void refusesLeadingDotLeadingZeroAndLetters() {
        assertEquals("5", type(".5"));
        // The 5 after the 0 is refused and ".5" is then kept, so 05.5 becomes 0.5.
        assertEquals("0.5", type("05.5"));
        assertEquals("12", type("1a2"));
    }
}
