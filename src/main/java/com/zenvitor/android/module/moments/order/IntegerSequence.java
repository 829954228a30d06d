/*
 * Iterates a fixed order of integers: 3, 2, 1, 4, 5. All instances share one static list, and each
 * iterator comes straight from that list.
 */
package com.zenvitor.android.module.moments.order;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntegerSequence implements Iterable<Integer>{
	private static List<Integer> values = new ArrayList<Integer>();
	static{
		values.add(3);	
		values.add(2);
		values.add(1);		
		values.add(4);
		values.add(5);
	}
	@Override
	public Iterator<Integer> iterator() {
		return values.iterator();
	}
}
