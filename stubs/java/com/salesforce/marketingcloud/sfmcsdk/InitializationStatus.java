// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: the result handed to configure's callback.
package com.salesforce.marketingcloud.sfmcsdk;

public final class InitializationStatus {

    /**
     * In this stub the status can only be SUCCESS; the SDK also reports a failed initialisation.
     */
    public enum Status { SUCCESS }

    private final Status status;

    InitializationStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
