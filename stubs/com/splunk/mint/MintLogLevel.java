// Stand-in for Splunk MINT's log levels (not served by any registry).
package com.splunk.mint;

public enum MintLogLevel {
    Debug, Info, Warning, Error
}
