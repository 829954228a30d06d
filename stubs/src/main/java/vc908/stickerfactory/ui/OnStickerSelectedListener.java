package vc908.stickerfactory.ui;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): told when a sticker or emoji is picked.
 */
public interface OnStickerSelectedListener {
    void onStickerSelected(String code);

    void onEmojiSelected(String emoji);
}

