/*
 * Strips two characters from each end of a tag key, splits on colons, and returns the second
 * field, else the first, else "".
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ITextMapper;

public class BracketTagMapper implements ITextMapper {

	@Override
	public String map(String key) {
		String id = key.substring(2, key.length() - 2);
		String[] par = id.split(":");
		return par.length > 1 ? par[1] : (par.length > 0 ? par[0] : "");	
	}
}
