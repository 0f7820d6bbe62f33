// Stand-in for Amazon In-App Purchasing's Product: one catalogue item.
package com.amazon.device.iap.model;

/**
 * Unlike Amazon's Product, this stub has no small icon URL.
 */
public class Product {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final ProductType productType;

    public Product(String sku, String title, String description, String price, ProductType productType) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.productType = productType;
    }

    public String getSku() { return sku; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getPrice() { return price; }
    public ProductType getProductType() { return productType; }
}
