package vc908.stickerfactory.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): the layout that holds the chat content and the
 * stickers panel.
 */
public class StickersKeyboardLayout extends LinearLayout {
    public StickersKeyboardLayout(Context context) {
        super(context);
    }

    public StickersKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

