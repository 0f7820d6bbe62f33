// Stand-in for Amazon In-App Purchasing's UserData: the user and marketplace of a response.
package com.amazon.device.iap.model;

public class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return userId + "@" + marketplace;
    }
}
