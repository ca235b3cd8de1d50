package com.intuit.coreui.uicomponents.formfield;

import static org.junit.Assert.assertEquals;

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
}
