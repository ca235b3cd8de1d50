/*
 * Checks that MobileSandbox's copy constructor gives the copy its own UI delegate rather than
 * sharing the source's, and that this delegate names the copy, not the source, as its sandbox.
 */
package com.intuit.intuitappshelllib;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.intuit.appshellwidgetinterface.sandbox.AbstractUIDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileSandboxTest {

    @Test
    public void copiedSandboxKeepsItsOwnUiDelegateBoundToItself() {
        MobileSandbox source = new MobileSandbox();
        MobileSandbox copy = new MobileSandbox(source);

        assertNotSame(source.getUIDelegate(), copy.getUIDelegate());
        assertSame(copy, ((AbstractUIDelegate) copy.getUIDelegate()).getSandbox());
    }
}
