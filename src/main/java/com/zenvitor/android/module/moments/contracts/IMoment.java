/*
 * Moment contract that adds categories, title, several data objects, a count and a state setter to
 * IMomentKey's uid, date and guid.
 */
package com.zenvitor.android.module.moments.contracts;

import com.zenvitor.android.module.moments.data.MomentContent;
import com.zenvitor.android.module.moments.data.MomentFlagsEntry;
import com.zenvitor.android.module.moments.data.MomentLikes;

import java.util.List;

public interface IMoment extends IMomentKey{
	List<String> getCategories();
	String getTitle();
	MomentLikes getLocationInfo();
	MomentFlagsEntry getLocationDetails();
	int getCount();
	MomentContent getStatusInfo();
	void setState(int state);
}
