/*
 * Supplies a Date for a given integer index.
 */
package com.zenvitor.android.models.aliases;

import java.util.Date;

public interface DateProvider {
	Date getDateAt(int index);
}
