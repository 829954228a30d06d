/*
 * Sends a GET to the API config's speed-product URL with the product type as a query parameter,
 * and parses the reply with ResponseProducts.create. The query parameter list and the
 * Authorization header come from BaseQueryRequest.
 */
package com.zenvitor.android.rest.request.query;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.rest.response.products.ResponseProducts;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ProductTypeRequest extends BaseQueryRequest<ResponseProducts> {
	private final ApiUrls endpoint;
	
	public ProductTypeRequest(ApiUrls endpoint, ProfileSource context) {
        super(context);
		this.endpoint = endpoint;
	}

	@Override
	public EHttpMethod getMethod() {
		// Returns the same value as the inherited getMethod.
		return EHttpMethod.GET;
	}
	
	@Override
	public String getUrl() {
		return endpoint.getSpeedProductUrl();
	}

    protected ResponseProducts parseResponse(int statusCode, Map<String, List<String>> headers, byte[] byReponse) throws UnsupportedEncodingException, JSONException
    {
        return ResponseProducts.create(statusCode, headers, byReponse);
    }

	/**
	 * Sets the product type for request.
	 * @param productType The type of product.
	 */
	public void setProductType(int productType) {
		// The int goes out as its decimal string, so 5 becomes productType=5; each call appends
		// another pair rather than replacing one.
		addQueryParameter("productType", String.valueOf(productType));
	}

    /**
     * Routes the raw status, headers and bytes to ResponseProducts.create.
     */
    @Override
    protected ResponseProducts createResponse(int statusCode, Map map, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, map, byReponse);
    }
}
