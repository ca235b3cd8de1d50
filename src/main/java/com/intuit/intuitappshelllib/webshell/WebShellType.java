/*
 * The kinds of web shell a WebShellConfig can name; qbo is its default.
 */
package com.intuit.intuitappshelllib.webshell;

public enum WebShellType {
    qbo,
    intuit,
    mint
}
