/*
 * A product query's answer, whose list ProductManager caches after a successful category query.
 */
package app.core.common.model.response;

import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;

import java.util.List;

public class ProductsResponse extends ApiResponse {

    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
