// Stand-in for Amazon In-App Purchasing's FulfillmentResult: whether the app delivered a purchase.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
