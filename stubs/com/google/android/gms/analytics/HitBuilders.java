/*
 * Stand-in for Google Play services analytics: builders of the hits WhosCallingApp sends, each a
 * map of its parameters.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            hit.put("type", "event");
            return hit;
        }
    }

    public static class TransactionBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public TransactionBuilder setTransactionId(String transactionId) {
            hit.put("transactionId", transactionId);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            hit.put("revenue", String.valueOf(revenue));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            hit.put("currencyCode", currencyCode);
            return this;
        }

        /**
         * Each call replaces the single product entry with product.toString(), so only the last
         * product added is kept; the Play services builder keeps every product added to a hit.
         */
        public TransactionBuilder addProduct(Product product) {
            hit.put("product", product.toString());
            return this;
        }

        public Map<String, String> build() {
            hit.put("type", "transaction");
            return hit;
        }
    }
}
