// Stand-in for the Appodeal ads SDK's Log (not served by any registry): only the log level the
// app passes to Appodeal.setLogLevel.
package com.appodeal.ads.utils;

public class Log {

    public enum LogLevel {
        debug
    }
}
