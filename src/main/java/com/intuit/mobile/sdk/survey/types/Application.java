package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;

/**
 * The application a Survey belongs to. The SDK reads none of its fields.
 */
public class Application implements Serializable {
    private static final long serialVersionUID = 1L;
}
