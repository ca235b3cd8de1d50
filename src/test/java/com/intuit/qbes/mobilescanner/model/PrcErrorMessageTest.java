package com.intuit.qbes.mobilescanner.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The error messages filled in with a request's values. */
public class PrcErrorMessageTest {

    @Test
    public void aMessageFilledInForOneTaskIsFilledInAnewForTheNext() {
        PrcErrorMessage.ERROR_TASK_NOT_FOUND.set("\\{0\\}", "7");
        assertEquals("Task with ID 8 is not found in company ID {1}", PrcErrorMessage.ERROR_TASK_NOT_FOUND.set("\\{0\\}", "8"));
    }
}
