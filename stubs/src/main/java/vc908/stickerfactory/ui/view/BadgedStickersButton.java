package vc908.stickerfactory.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): the button that opens the stickers panel.
 */
public class BadgedStickersButton extends ImageView {
    public BadgedStickersButton(Context context) {
        super(context);
    }

    public BadgedStickersButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

