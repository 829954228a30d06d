/*
 * Declares an empty class with no fields or methods.
 */
package com.zenvitor.android.common.entities.products;

public class ProductType {
}
