/*
 * Coordinates the system text keyboard with a library stickers keyboard for a chat edit field, and
 * presents the pair as one IKeyboardHolder. The constructor reuses or adds the StickersFragment,
 * builds a StickersKeyboardController around the host's button and edit field, and listens for
 * visibility changes of both keyboards. Those callbacks update two flags that together define one
 * combined SHOWN/HIDDEN state. KeyboardDetectorWrapper tells its registered listeners only when
 * that combined state changes, and it forwards show, hide and height requests to a detector that
 * may be null.
 */
package com.zenvitor.android.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import vc908.stickerfactory.StickersKeyboardController;
import vc908.stickerfactory.StickersManager;
import vc908.stickerfactory.ui.OnShopButtonClickedListener;
import vc908.stickerfactory.ui.OnStickerSelectedListener;
import vc908.stickerfactory.ui.fragment.StickersFragment;
import vc908.stickerfactory.ui.view.BadgedStickersButton;
import vc908.stickerfactory.ui.view.StickersKeyboardLayout;

public class StickersKeyboardHolder implements IKeyboardHolder {
    /**
     * Both flags are written only by the controller's visibility callbacks and are read by the
     * combined-state checks.
     */
    private boolean textKeyboardVisible;
    private boolean stickersKeyboardVisible;
    private final KeyboardDetectorWrapper detectorWrapper;
    private final StickersKeyboardController keyboardController;
    private final ProfileContext profile;

    public StickersKeyboardHolder(
            ProfileContext profile, Fragment fragment,
            ControlKeyboardDetector keyboardDetector,
            StickersKeyboardLayout keyboardLayout,
            FrameLayout stickersFrame,
            View contentHome,
            final ShopButtonListener shopButtonListener,
            final StickersHost host,
            OnStickerSelectedListener stickerListener,
            RecyclerView lstSuggest) {
        this.profile = profile;
        // Sets the library's static default tab, chosen from the profile's location setting,
        // before the fragment and controller are created.
        StickersManager.defaultTab = getStickerTab(this.profile);
        detectorWrapper = new KeyboardDetectorWrapper(keyboardDetector);

        FragmentManager fm = fragment.getFragmentManager();
        // A fragment already in the frame, such as one restored by the FragmentManager, is reused
        // so that a second copy is not added.
        StickersFragment stickersFragment = (StickersFragment) fm.findFragmentById(stickersFrame.getId());
        if (stickersFragment == null) {
            stickersFragment = new StickersFragment();
            fm.beginTransaction().replace(stickersFrame.getId(), stickersFragment).commit();
        }
        stickersFragment.setOnStickerSelectedListener(stickerListener);
        // Shop clicks are forwarded only when a listener was supplied.
        stickersFragment.addOnShopButtonCickedListener(new OnShopButtonClickedListener() {
            @Override
            public void onShopButtonClicked() {
                if (shopButtonListener != null)
                    shopButtonListener.onShopButtonClicked2();
            }
        });

        this.keyboardController = new StickersKeyboardController.Builder(ProgramHelper.getProgramController())
                .setStickersKeyboardLayout(keyboardLayout)
                .setStickersFragment(stickersFragment)
                .setStickersFrame(stickersFrame)
                .setContentContainer(contentHome)
                .setStickersButton(host.getStickersButton())
                .setChatEdit(host.getChatEdit())
                .setKeyboardIcon(R.drawable.ic_chat_keyboard_nor)
                .setStickersIcon(R.drawable.ic_post_expression_nor)
                .setSuggestContainer(lstSuggest)
                .build();

        this.keyboardController.setKeyboardVisibilityChangeListener(new StickersKeyboardController.KeyboardVisibilityChangeListener() {
            @Override
            public void onTextKeyboardVisibilityChanged(boolean visible) {
                // Repeated reports of the same visibility are dropped, so notifyStateChanged runs
                // only on real flag changes.
                if (textKeyboardVisible == visible) return;

                textKeyboardVisible = visible;

                detectorWrapper.notifyStateChanged();
            }

            @Override
            public void onStickersKeyboardVisibilityChanged(boolean visible) {
                if (stickersKeyboardVisible == visible) return;

                stickersKeyboardVisible = visible;
                detectorWrapper.notifyStateChanged();

                if (stickersKeyboardVisible)
                    host.getChatEdit().setCursorVisible(true);
            }
        });
    }

    /**
     * A setting of 2 selects the recent tab; any other value falls back to the emoji tab.
     */
    public String getStickerTab(ProfileContext profile) {
        switch (profile.getLocation().getStickerTab()) {
            case 2:
                return "recent_tab";
            default:
                return "emoji_tab";
        }
    }

    public boolean isAnyKeyboardVisible() {
        return stickersKeyboardVisible || textKeyboardVisible;
    }

    public void notifyTextKeyboardChanged() {
        detectorWrapper.hideKeyboard();
    }

    public void notifyStickersKeyboardChanged() {
        detectorWrapper.showKeyboard();
    }

    @Override
    public ControlKeyboardDetector.EKeyboardState getKeyboardState() {
        return isAnyKeyboardVisible() ? ControlKeyboardDetector.EKeyboardState.SHOWN : ControlKeyboardDetector.EKeyboardState.HIDDEN;
    }

    @Override
    public void show3() {
        // Only the system keyboard is opened, and only when neither keyboard is already up.
        if (!textKeyboardVisible && !stickersKeyboardVisible)
            detectorWrapper.openKeyboard();
    }

    public boolean closeStickers() {
        return dismissStickers();
    }

    @Override
    public void hide() {
        dismissStickers();
    }

    /**
     * Hides the stickers keyboard first; if that reports nothing to hide, closes the text keyboard
     * instead. Returns false only when neither keyboard was open, so callers can tell whether
     * anything was dismissed.
     */
    private boolean dismissStickers() {
        boolean changed = true;
        if (!keyboardController.hideStickersKeyboard()) {
            if (textKeyboardVisible)
                detectorWrapper.closeKeyboard();
            else
                changed = false;
        }
        return changed;
    }

    @Override
    public int getHeight2() {
        // Reported as 0 when there is no detector.
        return detectorWrapper.getKeyboardHeight();
    }

    @Override
    public void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener) {
        detectorWrapper.addListener(listener);
    }

    public interface StickersHost {
        BadgedStickersButton getStickersButton();

        EditText getChatEdit();
    }

    /**
     * Holds the possibly null detector and its own listener list, which is fed the combined
     * keyboard state by notifyStateChanged.
     */
    private class KeyboardDetectorWrapper {
        private final ControlKeyboardDetector detector;
        private final ArrayList<ControlKeyboardDetector.IControlKeyboardDetectorListener> listeners;
        private ControlKeyboardDetector.EKeyboardState lastState;

        public KeyboardDetectorWrapper(ControlKeyboardDetector keyboardDetector) {
            this.listeners = new ArrayList<>();
            this.detector = keyboardDetector;
        }

        public void addListener(ControlKeyboardDetector.IControlKeyboardDetectorListener keyboardListener) {
            // Uses the same lock as notification, and a listener already in the list is not added
            // again.
            synchronized (this) {
                if (!this.listeners.contains(keyboardListener))
                    this.listeners.add(keyboardListener);
            }
        }

        private void closeKeyboard() {
            if (detector != null)
                detector.hideKeyboard();
        }

        private void openKeyboard() {
            if (detector != null)
                detector.showKeyboard();
        }

        private void hideKeyboard() {
            if (detector != null)
                detector.enableToggle();
        }

        private void showKeyboard() {
            if (detector != null)
                detector.restoreKeyboard();
        }

        private int getKeyboardHeight() {
            return detector != null ? detector.getKeyboardHeight() : 0;
        }

        /**
         * Reads the combined state from the outer holder and fires only on a transition; lastState
         * starts null, so the first call always notifies. For example, if the stickers keyboard
         * reports shown before the text keyboard reports hidden, the state stays SHOWN and no
         * listener is told.
         */
        private void notifyStateChanged() {
            ControlKeyboardDetector.EKeyboardState keyboardState = getKeyboardState();
            if (lastState == keyboardState) return;

            lastState = keyboardState;

            synchronized (this) {
                // Walking backwards lets null entries be removed without skipping the next
                // listener.
                for (int i = listeners.size() - 1; i >= 0; --i) {
                    ControlKeyboardDetector.IControlKeyboardDetectorListener listener = listeners.get(i);
                    if (listener == null) {
                        listeners.remove(i);
                        continue;
                    }

                    switch (keyboardState) {
                        case SHOWN:
                            listener.onKeyboardShown();
                            break;
                        case HIDDEN:
                            listener.onKeyboardHidden();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public interface ShopButtonListener {
        void onShopButtonClicked2();
    }
}
