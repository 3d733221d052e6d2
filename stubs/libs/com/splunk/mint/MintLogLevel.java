// Stand-in for Splunk MINT's com.splunk.mint.MintLogLevel (crash and event reporting SDK, not served here).
package com.splunk.mint;

/**
 * The level an event is logged with.
 */
public enum MintLogLevel {
    Info,
    Error
}
