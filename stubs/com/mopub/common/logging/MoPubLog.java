// Stand-in for the MoPub SDK (a retired ad service, not rebuilt here): the log level it is given.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { INFO }
}
