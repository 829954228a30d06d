package vc908.stickerfactory.ui.fragment;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import vc908.stickerfactory.ui.OnShopButtonClickedListener;
import vc908.stickerfactory.ui.OnStickerSelectedListener;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): the stickers panel. With the service unreachable it
 * has no stickers to show, so its listeners are only kept.
 */
public class StickersFragment extends Fragment {
    private OnStickerSelectedListener stickerSelectedListener;
    private final List<OnShopButtonClickedListener> shopButtonListeners = new ArrayList<>();

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        stickerSelectedListener = listener;
    }

    public void addOnShopButtonCickedListener(OnShopButtonClickedListener listener) {
        if (listener != null)
            shopButtonListeners.add(listener);
    }
}

