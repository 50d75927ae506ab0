package app.core.common.manager.product;

import android.content.Context;
import android.text.TextUtils;

import app.core.common.model.response.ProductsResponse;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;

import java.util.Collection;
import java.util.List;

/**
 * The VIP products of the app server. The TV products of a category are kept as the cached VIP
 * products that the purchase screens draw and buy.
 */
public class ProductManager {

    private static final ProductManager instance = new ProductManager();

    private volatile List<Product> vipTVProducts;

    public static ProductManager getInstance() {
        return instance;
    }

    /** The products of the last category query that succeeded; null before one did. */
    public List<Product> getCachedVipTVProducts() {
        return vipTVProducts;
    }

    public void queryVipTVProducts(Context context, long categoryId, final ActionListener<ProductsResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/product/list", "categoryId", String.valueOf(categoryId)), ProductsResponse.class,
                new ActionListener<ProductsResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, ProductsResponse content) {
                        if (ApiResponse.isSuccess(content)) {
                            vipTVProducts = content.getProducts();
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    public void queryProductsByIds(Context context, Collection<Long> ids, ActionListener<ProductsResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/product/byIds", "ids", TextUtils.join(",", ids)), ProductsResponse.class, listener);
    }
}
