/*
 * A SurfaceView that shrinks its measured size to keep the video's aspect ratio once setVideoSize
 * has given both dimensions above zero; until then it measures like a plain view.
 */
package com.zenvitor.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AdvancedVideoSurfaceView extends SurfaceView
{

	private int videoWidth;
	
	private int videoHeight;	
	

	public AdvancedVideoSurfaceView(Context context) {
		super(context);
	}
	
	public AdvancedVideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdvancedVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if(videoWidth > 0 && videoHeight > 0) {
			// Cross-multiplying compares the two ratios without division: for a 1920x1080 video in
			// a 1000x1000 space, 1920000 > 1080000, so height becomes 1080*1000/1920 = 562 by
			// integer division.
			if(videoWidth * height  > videoHeight * width)
				height = videoHeight * width / videoWidth;
			else if(videoWidth * height  < videoHeight * width)
				width = videoWidth * height / videoHeight;
		}
		
		setMeasuredDimension(width, height);
	}
}
