/*
 * Holds one product type string and is built through the nested builder. newBuilder returns an
 * empty builder, and setProductType stores the value and returns the same builder for chaining.
 * build then creates the BillingProduct, which reads the value back through the static
 * getProductType accessor.
 */
package app.billing;

public final class BillingProduct {
    private final String productType;

    BillingProduct(ProductTypeBuilder builder, ProductMarker marker) {
        this.productType = ProductTypeBuilder.getProductType(builder);
    }

    public static ProductTypeBuilder newBuilder() {
        return new ProductTypeBuilder(null);
    }

    public final String getProductType() {
        return productType;
    }

    public static class ProductTypeBuilder {
        private String productType;

        ProductTypeBuilder(BuilderMarker marker) {

        }

        static String getProductType(ProductTypeBuilder builder) {
            return builder.productType;
        }

        public BillingProduct build() {
            String type = productType;
            // Only null is rejected here; any non-null string becomes the type unchecked.
            if (type != null) {
                return new BillingProduct(this, null);
            }

            throw new IllegalArgumentException("Product type must be set");
        }

        public ProductTypeBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }
    }
}
