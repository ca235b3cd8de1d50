/*
 * Checks IDS view components built directly in code on a context themed with Theme_IDS, under
 * Robolectric. It covers the numeric badge's capped text, the switch's change reports, the search
 * view's focus handling, the inline validation colours, and the modal and bottom-sheet dialogs.
 * Each test creates fresh views, drives them through their setters or listeners, and asserts on
 * the resulting text, colours, visibility and padding.
 */
package com.intuit.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IDSComponentsTest {

    /**
     * Every component in these tests is built on this context, so each one takes Theme_IDS.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_IDS);

    @Test
    public void numericBadgeShowsItsCountCappedAtTheMaximum() {
        IDSNumericBadge badge = new IDSNumericBadge(context);
        // A number above the maximum, which starts at 99, shows as the maximum followed by "+".
        // Lowering the maximum to 9 reformats the current 150 at once, as "9+".
        badge.setNumber(5);
        assertEquals("5", badge.getText().toString());
        badge.setNumber(150);
        assertEquals("99+", badge.getText().toString());
        badge.setMaximumNumber(9);
        assertEquals("9+", badge.getText().toString());
        // Setting -3 leaves the previous text in place, while 0 clears it to an empty string.
        badge.setNumber(-3);
        assertEquals("a negative number is ignored", "9+", badge.getText().toString());
        badge.setNumber(0);
        assertEquals("", badge.getText().toString());
    }

    @Test
    public void switchReportsAToggle() {
        IDSSwitch idsSwitch = new IDSSwitch(context);
        List<Boolean> reported = new ArrayList<>();
        // The switch starts unchecked, so two toggles report true and then false, once each.
        idsSwitch.setOnCheckedChangeListener((button, isChecked) -> reported.add(isChecked));
        idsSwitch.toggle();
        idsSwitch.toggle();
        assertEquals(List.of(true, false), reported);
    }

    @Test
    public void searchShowsTheBackArrowWhileFocusedAndTellsTheCaller() {
        IDSSearch search = new IDSSearch(context);
        // The search is not iconified by default, so the query field exists and its focus listener
        // can be driven directly.
        search.setIconifiedByDefault(false);
        assertEquals("Search", search.getQueryHint().toString());
        List<Boolean> reported = new ArrayList<>();
        search.setOnQueryTextFocusChangeListener((v, hasFocus) -> reported.add(hasFocus));
        View query = search.findViewById(androidx.appcompat.R.id.search_src_text);

        // The test calls the query field's own focus listener instead of moving focus. Gaining
        // focus hides the search icon for the back arrow, losing focus restores it, and the
        // caller's listener sees both changes in order.
        query.getOnFocusChangeListener().onFocusChange(query, true);
        assertFalse(search.isSearchIcon());
        query.getOnFocusChangeListener().onFocusChange(query, false);
        assertTrue(search.isSearchIcon());
        assertEquals(List.of(true, false), reported);
    }

    @Test
    public void validationMessageTakesTheColourOfItsType() {
        IDSInlineValidationMessage message = new IDSInlineValidationMessage(context);
        message.setMessage("Required");
        // With no type set, the message uses the error colour. Switching to pass keeps the text
        // and changes the colour to the pass one.
        assertEquals("an error by default", Color.parseColor("#D52B1E"),
                message.getInlineMessageTextView().getCurrentTextColor());
        message.setType(IDSInlineValidationMessage.InlineValidationType.pass);
        assertEquals("Required", message.getInlineMessageTextView().getText().toString());
        assertEquals(Color.parseColor("#108000"), message.getInlineMessageTextView().getCurrentTextColor());
    }

    @Test
    public void modalDialogHeaderAndContentShowWhatIsSetAndTheCloseButtonDismisses() {
        AppCompatDialog dialog = new AppCompatDialog(context);
        IDSModalDialogHeaderView header = new IDSModalDialogHeaderView(context);
        IDSModalDialogContentView content = new IDSModalDialogContentView(context);
        header.setHeaderTitle("Delete bill?");
        header.showCloseButton(true);
        content.setContentText("It cannot be undone.");
        dialog.setContentView(header);
        dialog.show();
        // The header and content are applied to the dialog after it is shown, which fills their
        // views from the values set earlier.
        header.apply(dialog);
        content.apply(dialog);

        assertFalse(header.hasNoContents());
        assertFalse(content.hasNoContents());
        assertEquals("Delete bill?", ((android.widget.TextView) header.findViewById(R.id.ids_modalDialogHeaderTitle)).getText().toString());
        assertEquals("It cannot be undone.", ((android.widget.TextView) content.findViewById(R.id.ids_modalDialogContentDefaultTextView)).getText().toString());
        // performClick returns true because the close button has a click listener, and that
        // listener dismisses the dialog.
        assertTrue(header.getCloseButton().performClick());
        assertFalse(dialog.isShowing());

        // Applying a second time must not add the title again: the header layout keeps a single
        // child.
        header.apply(dialog);
        assertEquals("applied again, the title is shown once", 1,
                ((android.view.ViewGroup) header.findViewById(R.id.modalDialogHeaderLinearLayout)).getChildCount());

        // A content view with nothing set reports no contents and hides its layout.
        IDSModalDialogContentView empty = new IDSModalDialogContentView(context);
        empty.apply(dialog);
        assertTrue(empty.hasNoContents());
        assertEquals(View.GONE, empty.findViewById(R.id.modalDialogContentLayout).getVisibility());
    }

    @Test
    public void bottomSheetWithAContentViewOfItsOwnShows() {
        IDSBottomSheetDialog dialog = new IDSBottomSheetDialog(context);
        // A bottom sheet given its own content view still shows.
        dialog.setContentView(new android.widget.TextView(context));
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void modalDialogPadsTheContentOnTheSideWithNoNeighbourAndHidesAnEmptyCallToAction() {
        AppCompatDialog dialog = new AppCompatDialog(context);
        IDSModalDialogView titled = new IDSModalDialogView(context);
        titled.getHeaderView().setHeaderTitle("Delete bill?");
        titled.getContentView().setContentText("It cannot be undone.");
        // With a title above and no call-to-action below, the content is padded only at the
        // bottom, and the empty call-to-action view is GONE.
        titled.apply(dialog);
        View content = titled.getContentView().findViewById(R.id.modalDialogContentLayout);
        assertEquals(View.GONE, titled.getCtaView().getVisibility());
        assertEquals(0, content.getPaddingTop());
        assertTrue(content.getPaddingBottom() > 0);

        IDSModalDialogView withButton = new IDSModalDialogView(context);
        withButton.getContentView().setContentText("It cannot be undone.");
        withButton.getCtaView().addView(new android.widget.Button(context));
        // With no header title and a button in the call-to-action, the padding moves to the top
        // and the call-to-action is VISIBLE.
        withButton.apply(dialog);
        content = withButton.getContentView().findViewById(R.id.modalDialogContentLayout);
        assertEquals(View.VISIBLE, withButton.getCtaView().getVisibility());
        assertTrue(content.getPaddingTop() > 0);
        assertEquals(0, content.getPaddingBottom());
    }
}
