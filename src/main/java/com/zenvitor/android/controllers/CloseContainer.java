/*
 * Wraps one IValueView in an inflated frame that has a close button and an optional long-press
 * overlay, and acts as an IValueView itself. Value reads and writes are passed on to the wrapped
 * content. setContent places the content view in the frame. A close tap reports this container to
 * its CloseListener, and a long press on the overlay reports the root view to the long-click
 * listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvitor.travel.android.R;

public class CloseContainer implements View.OnClickListener, IValueView {

    private final View root;
    private IValueView content;
    private View closeButton;
    private FrameLayout container;
    private View foreground;
    private CloseListener listener;
    private int position;
    private View.OnLongClickListener longClickListener;
    /**
     * Passes the root view rather than the overlay, so the listener receives the same view that
     * getView returns. Returning false leaves the long click unconsumed.
     */
    private View.OnLongClickListener forwardingLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null)
                longClickListener.onLongClick(root);
            return false;
        }
    };

    public CloseContainer(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.layout_closecontainer, null);
        // The tag lets code that holds only the view get this container back.
        root.setTag(this);
        closeButton = root.findViewById(R.id.btnClose);
        foreground = root.findViewById(R.id.pnlForeground);
        container = (FrameLayout) root.findViewById(R.id.pnlContainer);
        closeButton.setOnClickListener(this);
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void setValue(Object value) {
        if (content != null)
            content.setValue(value);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        // The overlay is visible and receives long presses only while a listener is set. Clearing
        // the listener hides the overlay with GONE.
        if (longClickListener == null) {
            foreground.setOnLongClickListener(null);
            foreground.setVisibility(View.GONE);
        } else {
            foreground.setOnLongClickListener(forwardingLongClick);
            foreground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object getValue() {
        // Until setContent runs there is no content, so getValue returns null and setValue does
        // nothing.
        return content != null ? content.getValue() : null;
    }

    /**
     * Content must be non-null. Any earlier content view is removed first, so the frame holds a
     * single child sized to wrap its content.
     */
    public void setContent(IValueView content) {
        this.content = content;
        container.removeAllViews();
        container.addView(this.content.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this container as its click listener. With no CloseListener
        // set, the tap is dropped.
        if (v.getId() == closeButton.getId()) {
            if (listener != null)
                listener.onClose(this);
        }
    }

    public interface CloseListener {
        void onClose(CloseContainer value);
    }

    /**
     * This class never reads the position; it only holds an index that the caller sets.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
}
