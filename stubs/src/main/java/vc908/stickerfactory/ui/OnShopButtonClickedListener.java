package vc908.stickerfactory.ui;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): told when the shop button is pressed.
 */
public interface OnShopButtonClickedListener {
    void onShopButtonClicked();
}

