/*
 * Orders products by size, largest first, by casting the size difference to int. For example,
 * sizes 10 and 30 sort as 30, 10.
 */
package com.zenvitor.android.servers.central;

import com.zenvitor.android.messages.ProductItem;

import java.util.Comparator;

class RatingComparator implements Comparator<ProductItem>{
	final ProductListManager owner;
	RatingComparator(ProductListManager owner){ this.owner = owner; }
	public int compare(ProductItem cl1, ProductItem cl2){
		return (int)(cl2.getSize() - cl1.getSize());
	}
}
