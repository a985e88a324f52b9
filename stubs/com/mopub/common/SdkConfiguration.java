// Stand-in for the MoPub SDK (a retired ad service, not rebuilt here): the start-up settings it is given.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ad unit and each adapter's settings by class name. withLogLevel drops its level, which
 * MoPub's own builder keeps.
 */
public class SdkConfiguration {
    final String adUnitId;
    final Map<String, Map<String, String>> mediatedNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        mediatedNetworkConfigurations = builder.mediatedNetworkConfigurations;
    }

    public static class Builder {
        private final String adUnitId;
        private final Map<String, Map<String, String>> mediatedNetworkConfigurations = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClassName, Map<String, String> configuration) {
            mediatedNetworkConfigurations.put(adapterClassName, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
