package com.zenvitor.android.common.models;

/**
 * Base of the adapter row models. The id given at creation is the row type, shared by all the
 * copies of a model kind, so one registered controller shows them all.
 */
public class AdvancedModel implements IModelPrototype {
	private final int modelId;
	private int position = -1;
	private Object state;

	public AdvancedModel(int id) {
		modelId = id;
	}

	public int getModelId() {
		return modelId;
	}

	public int getId() {
		return modelId;
	}

	public int getCode() {
		return modelId;
	}

	@Override
	public int getType() {
		return modelId;
	}

	@Override
	public int getViewType() {
		return modelId;
	}

	@Override
	public int getPosition() {
		return position;
	}

	/**
	 * The row's position in the adapter.
	 */
	public int getIndex() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Any value the screen keeps with the row.
	 */
	public Object getState() {
		return state;
	}

	public void setState(Object state) {
		this.state = state;
	}
}
