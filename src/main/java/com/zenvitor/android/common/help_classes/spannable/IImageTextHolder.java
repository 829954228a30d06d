/*
 * Resolves text to an image group and supplies that group's drawable at a requested pixel size.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IImageTextHolder {
	Drawable getDrawable(Context ctx, ImageTextGroup smile, int size);
	ImageTextGroup getGroup(String value);
}
