/*
 * Callback for a loaded product list; EMPTY_LISTENER is a shared instance that ignores every
 * result.
 */
package com.zenvitor.android.servers.central;

import com.zenvitor.android.messages.ProductItem;

import java.util.List;

public abstract class ProductListListener {
	public static final ProductListListener EMPTY_LISTENER = new ProductListListener() {};

	public void onProductsLoaded(List<ProductItem> products){}
}
