/*
 * Binds a vertical list inside the given view to a MomentsAdapter built from the session, and
 * pushes a DraftPost into it. setData feeds the post to the adapter and hides the whole view when
 * the post has no images, audios or messages. updateData passes a post to the adapter's
 * collectData, and getAdapter exposes the same adapter through its counters interface.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.help_classes.DividerItemDecoration;
import com.zenvitor.android.help_classes.json.DraftPost;
import com.zenvitor.android.module.moments.contracts.ICounters;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class CategoryListController extends ProfileHolder {
	private final Context context;
	private InputController session;
	private View view;
	private RecyclerView recycler;
	private MomentsAdapter adapter;

	/**
	 * The view must contain R.id.listData. The profile for the superclass is taken from the
	 * session.
	 */
	public CategoryListController(Context context, InputController session, View view) {
		super(session.getProfile());
		this.context = context;
		this.session = session;
		this.view = view;
		recycler = (RecyclerView)this.view.findViewById(R.id.listData);
		// With nested scrolling off, the list does not scroll on its own and scrolls with whatever
		// contains it.
		recycler.setNestedScrollingEnabled(false);
		recycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, 1);
		dividerItemDecoration.setDivider(ContextHelper.getDrawableCompat(com.zenvitor.android.common.R.drawable.divider_10dp));
		recycler.addItemDecoration(dividerItemDecoration);
		adapter = new MomentsAdapter(this.context, this.session);
		recycler.setAdapter(adapter);
	}
	
	public void setData(DraftPost post) {
		// Only visibility depends on the content. The adapter still receives the post when the
		// view is hidden.
		if (post.hasImages() || post.hasAudios() || post.hasMessages())
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
		adapter.setData(post);
	}
	
	public ICounters getAdapter() {
		return adapter;
	}
	
	public void updateData(DraftPost post) {
		adapter.collectData(post);
	}
}
