// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x / SFMCSdk 1.x), not served here: how push notifications look.
package com.salesforce.marketingcloud.notifications;

public final class NotificationCustomizationOptions {

    public final int smallIconResId;

    private NotificationCustomizationOptions(int smallIconResId) {
        this.smallIconResId = smallIconResId;
    }

    /**
     * Only the small-icon form of create exists in this stub; the SDK also has forms that take a
     * launch-intent provider and a channel-id provider.
     */
    public static NotificationCustomizationOptions create(int smallIconResId) {
        return new NotificationCustomizationOptions(smallIconResId);
    }
}
