package com.zenvitor.android.ui.custom.travel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing of one colour: each item keeps dividerHeight pixels free at its right and bottom,
 * and those strips are painted in the given colour resource.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();
	private int dividerHeight = 1;

	public DividerItemDecoration(Context context, int colorRes) {
		paint.setColor(ContextCompat.getColor(context, colorRes));
		paint.setStyle(Paint.Style.FILL);
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, dividerHeight, dividerHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int left = child.getLeft() - params.leftMargin;
			int top = child.getTop() - params.topMargin;
			int right = child.getRight() + params.rightMargin;
			int bottom = child.getBottom() + params.bottomMargin;
			// The right strip runs down to the end of the bottom strip, so the corner is filled too.
			c.drawRect(right, top, right + dividerHeight, bottom + dividerHeight, paint);
			c.drawRect(left, bottom, right, bottom + dividerHeight, paint);
		}
	}
}
