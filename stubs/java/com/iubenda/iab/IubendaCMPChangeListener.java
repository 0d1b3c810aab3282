// Stand-in for the iubenda CMP SDK (com.iubenda.iab), not served here: the consent-change listener.
package com.iubenda.iab;

public interface IubendaCMPChangeListener {
    void onConsentChanged();
}
