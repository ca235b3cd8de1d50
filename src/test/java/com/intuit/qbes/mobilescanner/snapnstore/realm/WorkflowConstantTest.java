package com.intuit.qbes.mobilescanner.snapnstore.realm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The workflows looked up by number, in the order they are declared. */
public class WorkflowConstantTest {

    @Test
    public void aWorkflowIsFoundByItsNumber() {
        assertEquals(WorkflowConstant.Bill_workflow, WorkflowConstant.valueOf(1));
    }
}
