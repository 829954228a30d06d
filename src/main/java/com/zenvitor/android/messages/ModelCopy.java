/*
 * AdvancedModel subclass whose copy builds a fresh instance carrying only the same id.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;

public class ModelCopy extends AdvancedModel {

	public ModelCopy(int id) {
		super(id);
	}

	public ModelCopy copy() {
		return new ModelCopy(getId());
	}

}
