/*
 * A ListView adapter over mixed models, where each model type is drawn by the controller prototype
 * registered for it. For a new row, getView asks that prototype's getParent for a controller, uses
 * the controller's view as the row and stores the controller as the view's tag. A recycled row
 * then binds its new model through that same controller. Every list change except clearItems sets
 * each model's position to its index and calls notifyDataSetChanged.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.common.adapters.IAdapterWithOrder;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterAdvanced extends BaseAdapter implements IAdapterWithOrder {

	private Context context;
	/**
	 * Keyed by model type. Its size is the view type count, so the registered types must be 0 to
	 * size-1 for ListView recycling; registering types 0 and 1 gives a count of 2.
	 */
	private Map<Integer, IControllerPrototype> controllers;
	private List<IModelPrototype> items;

	public AdapterAdvanced(Context context) {
		this.context = context;
		items = new ArrayList<IModelPrototype>();
		controllers = new HashMap<Integer, IControllerPrototype>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids shift on every insert or removal.
		return pos;
	}

	@Override
	public int getItemViewType(int pos) {
		return getItemAt(pos).getType();
	}

	@Override
	public int getViewTypeCount() {
		return controllers.size();
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		IModelPrototype model = getItemAt(pos);
		IControllerPrototype controller;
		if (view == null) {
			try {
				// A missing prototype or a failing getParent is logged and leaves controller null.
				IControllerPrototype controllerProto = controllers.get(model.getType());
				controller = controllerProto.getParent();
			} catch (Exception ex) {
				controller = null;
				AppLogger.logUntaggedError(ex);
			}
			view = controller.getView();
			view.setTag(controller);
		} else {
			// A recycled row carries, in its tag, the controller set when the row was first made.
			controller = (IControllerPrototype) view.getTag();
		}
		controller.bind(model, pos);
		return view;
	}

	/**
	 * Only the model's type is used; registering the same type again replaces the earlier
	 * prototype.
	 */
	public void registerController(IModelPrototype model, IControllerPrototype prototype) {
		controllers.put(model.getType(), prototype);
	}

	public List<IModelPrototype> getItems(){
		return items;
	}

	/**
	 * Returns null when pos is at or past the end; a negative pos passes the check and reaches
	 * list.get.
	 */
	public IModelPrototype getItemAt(int pos) {
		return items.size() > pos ? items.get(pos) : null;
	}

	public void setItems(List<IModelPrototype> items){
		// Allowed only while the current list is empty, otherwise it throws; the adapter then
		// keeps its own copy of the given list.
		if (this.items == null || this.items.size() > 0)
			throw new IllegalArgumentException("Invalid current items size. Size must be 0. Use addItems method.");
		this.items = new ArrayList<IModelPrototype>(items);
		refreshPositions();
		notifyDataSetChanged();
	}

	public void removeItems(int... pos){
		// Sorts the caller's array in place, then removes from the highest index down so earlier
		// removals don't shift the rest. Positions {3, 1} on [a, b, c, d] remove d, then b,
		// leaving [a, c]. Because pos[i] is an int, List.remove(int) removes by index.
		Arrays.sort(pos);
		for (int i = pos.length  - 1; i >= 0; i--)
			this.items.remove(pos[i]);
		refreshPositions();
		notifyDataSetChanged();
	}
	
	public void setItemAt(int pos, IModelPrototype item){
		// A pos equal to the size passes this check, but the next check skips it, so nothing
		// changes; larger values throw.
		if (pos > items.size())
			throw new ArrayIndexOutOfBoundsException("Advanced Adapter");
		if (items != null && pos < items.size()){
			this.items.set(pos, item);
			refreshPositions();
			notifyDataSetChanged();
		}
	}

	/**
	 * The single item at pos is swapped for the whole given list; an out-of-range pos changes
	 * nothing.
	 */
	public void replaceItems(int pos, List<IModelPrototype> items){
		if (this.items != null && pos < this.items.size()) {
			this.items.remove(pos);
			this.items.addAll(pos, items);
			refreshPositions();
			notifyDataSetChanged();
		}
	}
	
	public void insertItem(int pos, IModelPrototype item){
		items.add(pos, item);
		refreshPositions();
		notifyDataSetChanged();
	}
	
	public void addItems(List<IModelPrototype> items){
		this.items.addAll(items);
		refreshPositions();
		notifyDataSetChanged();
	}
	
	public void insertItems(int pos, List<IModelPrototype> items){
		this.items.addAll(pos, items);
		refreshPositions();
		notifyDataSetChanged();
	}

	/**
	 * Nothing is left to renumber, so positions are not refreshed.
	 */
	public void clearItems() {
		this.items.clear();
		this.notifyDataSetChanged();
	}
	
	private void refreshPositions(){
		for (int i = 0; i < items.size(); i++) {
			IModelPrototype item = items.get(i);
			item.setPosition(i);
		}
	}
}
