/*
 * Reads a reply whose whole body is a JSON array of products. The constructor parses the raw bytes
 * once and keeps the array. getProducts turns each element object into a Product. The constructor
 * is protected, so outside code builds instances through create.
 */
package com.zenvitor.android.rest.response.products;

import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.products.Product;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseProducts extends ResponseJson {

    /**
     * Top-level array parsed from the body in the constructor; getProducts reads it afresh on each
     * call.
     */
    private JSONArray products;

    protected ResponseProducts(int statusCode, Map<String, List<String>> headers, byte[] bytes)
            throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, bytes);
        // Parsed once here, so later calls to getProducts work from this array without re-reading
        // the bytes.
        products = parseJsonArray(bytes);
    }

    public static ResponseProducts create(int statusCode, Map<String, List<String>> headers, byte[] bytes)
            throws UnsupportedEncodingException, JSONException {
        return new ResponseProducts(statusCode, headers, bytes);
    }

    public List<IProduct> getProducts() throws JSONException {
        // Each call returns a new ArrayList of new Product objects; the element name argument is
        // ignored.
        return JsonHelper.parseList(products, new JsonEntry.IListCreator<IProduct>() {

            @Override
            public List<IProduct> createList() {
                return new ArrayList<>();
            }

            @Override
            public IProduct createItem(String name, JSONObject json) {
                return new Product(json);
            }
        });
    }

}
