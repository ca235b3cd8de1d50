/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.enums;

public enum ConfigEnvironmentEnum {
    PRE_PROD,
    PROD
}
