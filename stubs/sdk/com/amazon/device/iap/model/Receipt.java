// Stand-in for Amazon In-App Purchasing's Receipt: proof of one paid purchase; receipts are equal when
// their receipt ids are.
package com.amazon.device.iap.model;

import java.util.Date;

/**
 * Unlike Amazon's Receipt, this stub has no isCanceled or cancel date, so no receipt here is
 * cancelled.
 */
public class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() { return receiptId; }
    public String getSku() { return sku; }
    public ProductType getProductType() { return productType; }
    public Date getPurchaseDate() { return purchaseDate; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Receipt && receiptId != null && receiptId.equals(((Receipt) o).receiptId);
    }

    @Override
    public int hashCode() {
        return receiptId == null ? 0 : receiptId.hashCode();
    }
}
