/*
 * Base for views that show one moment item: it inflates a layout, tags the root view with the
 * controller and stores the current item. setItem asks shouldUpdate whether to accept the new item
 * and, if so, stores it before calling the subclass's bindItem, so getItem() already returns the
 * new item inside bindItem.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.IValueView;
import com.zenvitor.android.entities.interfaces.Marker2;
import com.zenvitor.android.servers.chat.InputController;

public abstract class MomentItemController<T extends Marker2> implements View.OnLongClickListener, IValueView {
	protected final Context context;
	protected final InputController servers;
	private View itemView;
	private T item;
	
	protected abstract void bindItem(T value);

	@Override
	public void setValue(Object value){
		// Unchecked cast: a value of the wrong type fails only later, when a subclass uses it as
		// its item type.
		setItem((T)value);
	}
	
	@Override
	public Object getValue(){
		return getItem();
	}
	
	MomentItemController(Context context, InputController servers, int resItemView){
		this.context = context;
		this.servers = servers;
		itemView = LayoutInflater.from(context).inflate(resItemView, null);
		// The tag lets code holding only the view get back to its controller.
		itemView.setTag(this);
	}
	
	@Override
	public View getView() {
		return itemView;
	}

	public void setItem(T item){
		if (shouldUpdate(this.item, item)){
			this.item = item;
			bindItem(this.item);
		}
	}
	
	public T getItem(){
		return item;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	/**
	 * Accepts every item by default; subclasses override it to release the old item first.
	 */
	public boolean shouldUpdate(T oldItem, T newItem){
		return true;
	}
	
	protected void resetLayoutParams(View view){
		// The view must already have layout params, as children of the inflated layout do.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.requestLayout();	
	}
}
