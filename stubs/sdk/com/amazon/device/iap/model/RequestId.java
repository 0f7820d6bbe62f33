// Stand-in for Amazon In-App Purchasing's RequestId: identifies one request and its response.
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
