/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
 */
package com.intuit.identity.exptplatform.enums;

public enum ConfigEnvironmentEnum {
    PRE_PROD,
    PROD
}
