/*
 * A horizontal strip that shows a message's delivery state, either as a sprite progress animation
 * or as a status icon; both fill the strip and start hidden. setState first checks MessageStatus,
 * so REPEAT and BROKEN always get the error icon, and then switches on the entity status. Sending
 * progress is deliberately delayed. A message younger than 100 ms is re-checked after that delay,
 * and one younger than 5 s first shows the sent check, with the animation scheduled for the rest
 * of the 5 s. Each scheduled task proceeds only while the status is still SEND_PROGRESS. The check
 * icons come from a static soft-reference cache shared by all instances.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.chat.data.ChatTime;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ChatCellState extends LinearLayout {

    /**
     * Keyed by drawable resource id. Soft references let the entries be cleared under memory
     * pressure, and loadDrawable reloads them on the next use.
     */
    private static final Map<Integer, SoftReference<Drawable>> drawableCache = new HashMap<>();

    private ImageView statusIcon;
    private ControlSpriteAnimator progressAnimator;
    private boolean incoming;

    public ChatCellState(Context context) {
        this(context, null);
    }

    public ChatCellState(Context context, AttributeSet attrs) {
        // -1 is passed as the default style attribute when none is given.
        this(context, attrs, -1);
    }

    public ChatCellState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The strip is hidden only when isIncoming is true, because the private setVisibility acts on
     * incoming cells only.
     */
    public void setIncoming(boolean isIncoming)
    {
        incoming = isIncoming;
        setVisibility(false);
    }

    public boolean getIncoming()
    {
        return incoming;
    }

    /**
     * This boolean overload changes the strip's own visibility only for incoming cells. For other
     * cells every call is a no-op, and only the child views change.
     */
    private void setVisibility(boolean isVisible)
    {
        if (incoming)
            setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        // One params object is reused for both children, so each child fills the whole strip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        progressAnimator = new HPControlSpriteAnimator(getContext());
        progressAnimator.setProgressStyle(LoadingStyle.forType(LoadingStyle.LoadingStyleType.SENDING));
        addView(progressAnimator, params);

        statusIcon = new ImageView(getContext());
        statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int ind = getContext().getResources().getDimensionPixelSize(R.dimen.indent_2);
        statusIcon.setPadding(ind, ind, ind, ind);

        addView(statusIcon, params);

        statusIcon.setVisibility(View.GONE);
        progressAnimator.setVisibility(View.GONE);
    }

    public void setState(final MessageController model){
        MessageStatus msgStatus = model.getStatus();

        if (msgStatus == MessageStatus.REPEAT || msgStatus == MessageStatus.BROKEN){
            setVisibility(true);
            progressAnimator.setVisibility(View.GONE);
            progressAnimator.stopAnimation();
            // The error icon is loaded as a bitmap each time instead of going through the drawable
            // cache.
            statusIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_error));
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            switch (model.getEntityStatus()) {
                case SEND_PROGRESS:
                    // The icon is cleared and the animation stopped first, so nothing stale shows
                    // while the delayed decision below is pending.
                    statusIcon.setImageDrawable(null);
                    progressAnimator.setVisibility(View.GONE);
                    progressAnimator.stopAnimation();

                    long msgTimestamp = model.getTimestamp().getTime();
                    long diffTime = ChatTime.now().getTime() - msgTimestamp;
                    final long delayAnimation = 100;
                    // For example, a message that is 40 ms old and neither done nor pending is
                    // re-checked after 100 ms. At that point the age is recomputed (about 140 ms)
                    // and startSendProgress runs if the status is still SEND_PROGRESS.
                    if (diffTime < delayAnimation && !model.isSendDone() && !model.isSendPending()){
                        statusIcon.postDelayed(new Runnable() {@Override
                        public void run()
                        {
                            long msgTimestamp = model.getTimestamp().getTime();
                            long diffTime = ChatTime.now().getTime() - msgTimestamp;
                            if (model.getEntityStatus() == EntityTypes.MessageStatus.SEND_PROGRESS)
                                startSendProgress(diffTime, model);
                        }}, delayAnimation);
                    } else {
                        startSendProgress(diffTime, model);
                    }
                    break;
                case SENT:
                    showSentCheck();
                    break;
                case READ:
                    setVisibility(true);
                    progressAnimator.setVisibility(View.GONE);
                    progressAnimator.stopAnimation();
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(loadDrawable(com.zenvitor.travel.android.R.drawable.ic_chat_check_delivered));
                    break;
                case NOT_DELIVERED:
                    setVisibility(true);
                    progressAnimator.setVisibility(View.GONE);
                    progressAnimator.stopAnimation();
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageDrawable(loadDrawable(com.zenvitor.travel.android.R.drawable.ic_chat_check));
                    break;
                case AUDIO_NEW:
                    // The unread icon appears only when MessageStatus is NONE or NORMAL; any other
                    // status hides the strip.
                    if (msgStatus != MessageStatus.NONE && msgStatus != MessageStatus.NORMAL)
                        setVisibility(false);
                    else {
                        setVisibility(true);
                        progressAnimator.setVisibility(View.GONE);
                        progressAnimator.stopAnimation();
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageDrawable(loadDrawable(com.zenvitor.travel.android.R.drawable.ic_chat_unread));
                    }
                    break;
                // AUDIO_PLAYED falls through to NONE, and both clear and hide everything.
                case AUDIO_PLAYED:
                case NONE:
                    setVisibility(false);
                    statusIcon.setImageDrawable(null);
                    statusIcon.setVisibility(View.GONE);
                    progressAnimator.setVisibility(View.GONE);
                    progressAnimator.stopAnimation();
                    break;
                // Any other status leaves the current icon and animation as they are.
                default:
                    break;
            }
        }
    }

    // A fresh message first shows the sent check; the progress animation appears only
    // if it is still sending once SHOW_SENT_TIME has passed since its timestamp.
    private void startSendProgress(long i_diffTime, final MessageController model){
        final long SHOW_SENT_TIME = 5000;
        // The animation starts at once when the message is at least 5 s old, already marked
        // pending, or when ControlConnectionState.active is set.
        if (i_diffTime >= SHOW_SENT_TIME || model.isSendPending() || ControlConnectionState.active){
            model.setSendStarted(true);
            setVisibility(true);
            statusIcon.setVisibility(View.GONE);
            progressAnimator.setVisibility(View.VISIBLE);
            progressAnimator.startAnimation();
        } else {
            // Marking the model pending makes later setState calls for it skip both delays and go
            // straight to the animation.
            model.setSendPending(true);
            showSentCheck();
            // The wait is the rest of the 5 s; for example, an age of 1200 ms gives 3800 ms. A
            // negative age (timestamp ahead of now) such as -300 gives 5300, which is capped at
            // 5000.
            long showTenderTime = SHOW_SENT_TIME - i_diffTime;
            if (showTenderTime <= 0)
                showTenderTime = 1;
            else if (showTenderTime >= SHOW_SENT_TIME)
                showTenderTime = SHOW_SENT_TIME;
            statusIcon.postDelayed(new Runnable() {@Override public void run() {
                // The status is re-checked because the message may have been sent or read during
                // the wait.
                if (model.getEntityStatus() == EntityTypes.MessageStatus.SEND_PROGRESS) {
                    model.setSendStarted(true);
                    setVisibility(true);
                    statusIcon.setVisibility(View.GONE);
                    progressAnimator.setVisibility(View.VISIBLE);
                    progressAnimator.startAnimation();
                }
            }}, showTenderTime);
        }
    }

    private void showSentCheck(){
        setVisibility(true);
        progressAnimator.setVisibility(View.GONE);
        progressAnimator.stopAnimation();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageDrawable(loadDrawable(com.zenvitor.travel.android.R.drawable.ic_chat_check_sent));
    }

    /**
     * Returns null for -1. A missing or cleared entry is reloaded through
     * ProgramHelper.getDrawable, and the same Drawable object is handed to every caller.
     */
    public Drawable loadDrawable(int i_res)
    {
        Drawable d = null;
        if (i_res != -1)
        {
            if (!drawableCache.containsKey(i_res) || drawableCache.get(i_res).get() == null)
                drawableCache.put(i_res, new SoftReference<>(ProgramHelper.getDrawable(i_res)));
            d = drawableCache.get(i_res).get();
        }
        return d;
    }
}
