/*
 * Stand-in for Google Play services analytics: a purchased product of a transaction hit.
 */
package com.google.android.gms.analytics.ecommerce;

public class Product {

    private String id;
    private String name;
    private String category;
    private double price;
    private int quantity;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setCategory(String category) {
        this.category = category;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return id + " " + name + " " + category + " " + price + " x" + quantity;
    }
}
