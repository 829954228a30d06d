/*
 * Orders BookingWaterBeen objects by ascending getDate_time using its compareTo. Arguments of any
 * other type throw ClassCastException.
 */
package com.zenvitor.android.util;

import com.zenvitor.android.bean.BookingWaterBeen;

import java.util.Comparator;

public class BookingDateComparator  implements Comparator{

	@Override
	public  int compare(Object document1, Object document2) {
        BookingWaterBeen booking1 = (BookingWaterBeen) document1;
        BookingWaterBeen booking2 = (BookingWaterBeen) document2;
        return booking1.getDate_time().compareTo(booking2.getDate_time());
    }
}
