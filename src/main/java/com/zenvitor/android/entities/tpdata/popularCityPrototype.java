/*
 * PropertyPrototype specialized to a list of BackGroundBean; its constructor only forwards the
 * property name and default value to the superclass.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.BackGroundBean;

import java.util.List;

public class popularCityPrototype extends PropertyPrototype<List<BackGroundBean>> {

	public popularCityPrototype(String property, List<BackGroundBean> defaultValue) {
		super(property, defaultValue);
	}

}
