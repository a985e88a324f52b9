// Stand-in for the consent library's status (an ad-consent service, not rebuilt here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
