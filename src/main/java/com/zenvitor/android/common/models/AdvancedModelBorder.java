package com.zenvitor.android.common.models;

/**
 * A spacer row. It is shown while it counts as loaded; a new one is loaded.
 */
public class AdvancedModelBorder extends AdvancedModel {
	private boolean loaded = true;

	public AdvancedModelBorder(int id) {
		super(id);
	}

	public boolean isVisible() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * A new row of the same type.
	 */
	public AdvancedModelBorder create() {
		return new AdvancedModelBorder(getModelId());
	}

	public AdvancedModelBorder copy() {
		return create();
	}

	public AdvancedModelBorder createCopy() {
		return create();
	}

	public AdvancedModelBorder duplicate() {
		return create();
	}

	public AdvancedModelBorder newItem() {
		return create();
	}
}
