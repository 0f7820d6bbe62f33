// Stand-in for the PlayHaven (Upsight) SDK: the purchase a PurchaseTrackingRequest reports.
package com.playhaven.android.data;

public class Purchase {
    public enum Result { Bought, Cancelled, Failed }

    private String sku;
    private String store;
    private double price;
    private String payload;
    private String orderId;
    private int quantity;
    private Result result;

    public void setSKU(String sku) { this.sku = sku; }
    public void setStore(String store) { this.store = store; }
    public void setPrice(double price) { this.price = price; }
    public void setPayload(String payload) { this.payload = payload; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setResult(Result result) { this.result = result; }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", store=" + store + ", price=" + price + ", payload=" + payload
                + ", orderId=" + orderId + ", quantity=" + quantity + ", result=" + result + "}";
    }
}
