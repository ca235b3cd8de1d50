package com.intuit.qbes.mobilescanner;

/**
 * The serial number screen of a line item. Only its dialog types are in the sources:
 * Dialogs/SerialNumberDialogs routes the user's answer to its callbacks by them.
 */
public class SerialNumberFragment {

    public enum SerialNumberDialogTypes {
        REMOVESERIALNO,
        SAVEDISCARD,
        ACCEPTLESSERSERIALNO
    }
}
