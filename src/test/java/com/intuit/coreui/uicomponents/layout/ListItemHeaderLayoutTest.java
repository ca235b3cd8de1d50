/*
 * Robolectric test that builds a ListItemHeaderLayout with a label and checks that its tvLabel
 * view is a direct child of the header itself rather than of another parent.
 */
package com.intuit.coreui.uicomponents.layout;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The header shows its label inside itself. */
@RunWith(RobolectricTestRunner.class)
public class ListItemHeaderLayoutTest {

    @Test
    public void labelIsShownInsideTheHeader() {
        ListItemHeaderLayout header = new ListItemHeaderLayout(RuntimeEnvironment.getApplication(), "Open tasks");

        assertSame(header, header.tvLabel.getParent());
    }
}
