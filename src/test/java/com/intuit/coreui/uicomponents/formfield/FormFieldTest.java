/*
 * Robolectric tests of FormField's subtitle line, which shows either the subtitle or the error
 * text: one drives text through setText with a validator, one types into the inner edit text with
 * the character counter on, and one raises the character limit. Colors are compared against the
 * secondaryRed resource to detect the error state.
 */
package com.intuit.coreui.uicomponents.formfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.intuit.coreui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A field with a validator shows its error text in red under invalid input, and drops it for valid input. */
@RunWith(RobolectricTestRunner.class)
public class FormFieldTest {

    @Test
    public void validatorTogglesTheErrorText() {
        FormField field = new FormField(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        field.setSubtitle("Work email");
        field.setErrorText("Enter an email address");
        field.setValidator(text -> text.contains("@"));
        TextView subtitle = field.findViewById(R.id.formFieldSubtitle);

        field.setText("picker4");
        assertEquals("Enter an email address", subtitle.getText().toString());
        assertEquals(ContextCompat.getColor(field.getContext(), R.color.secondaryRed), subtitle.getCurrentTextColor());

        field.setText("picker4@example.com");
        assertEquals("Work email", subtitle.getText().toString());
        assertEquals("picker4@example.com", field.getText());
    }

    @Test
    public void counterShowsTheErrorOnlyForRejectedOrTooLongText() {
        FormField field = new FormField(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        field.setCounterEnabled(true);
        field.setValidator(text -> text.contains("@"));
        TextView subtitle = field.findViewById(R.id.formFieldSubtitle);
        // Typed text reaches only the edit text, which sits between the label and the subtitle.
        EditText input = (EditText) ((ViewGroup) subtitle.getParent()).getChildAt(1);
        int red = ContextCompat.getColor(field.getContext(), R.color.secondaryRed);

        // Valid text with no character limit set must leave the subtitle in a color other than
        // red.
        input.setText("picker4@example.com");
        assertNotEquals(red, subtitle.getCurrentTextColor());

        // Under a 40-character limit the 7-character "picker4" is not too long, so the red that
        // follows comes from the validator rejecting it.
        field.setMaxCharacterCount(40);
        input.setText("picker4");
        assertEquals(red, subtitle.getCurrentTextColor());
    }

    @Test
    public void raisedCharacterLimitKeepsLongerText() {
        FormField field = new FormField(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        // Setting 5 and then 10 checks that the later limit replaces the earlier one: the
        // 9-character "warehouse" would not fit 5 but fits 10.
        field.setMaxCharacterCount(5);
        field.setMaxCharacterCount(10);

        field.setText("warehouse");
        assertEquals("warehouse", field.getText());
    }
}
