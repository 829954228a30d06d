package vc908.stickerfactory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import vc908.stickerfactory.ui.fragment.StickersFragment;
import vc908.stickerfactory.ui.view.BadgedStickersButton;
import vc908.stickerfactory.ui.view.StickersKeyboardLayout;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): switches between the text keyboard and the
 * stickers panel. The stand-in opens no panel; hiding it hides the stickers frame when that is shown.
 */
public class StickersKeyboardController {
    public interface KeyboardVisibilityChangeListener {
        void onTextKeyboardVisibilityChanged(boolean visible);

        void onStickersKeyboardVisibilityChanged(boolean visible);
    }

    private final FrameLayout stickersFrame;
    private KeyboardVisibilityChangeListener visibilityListener;

    private StickersKeyboardController(Builder builder) {
        stickersFrame = builder.stickersFrame;
    }

    public void setKeyboardVisibilityChangeListener(KeyboardVisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    /** Returns whether the stickers panel was shown and is now hidden. */
    public boolean hideStickersKeyboard() {
        if (stickersFrame == null || stickersFrame.getVisibility() != View.VISIBLE)
            return false;
        stickersFrame.setVisibility(View.GONE);
        if (visibilityListener != null)
            visibilityListener.onStickersKeyboardVisibilityChanged(false);
        return true;
    }

    public static class Builder {
        private FrameLayout stickersFrame;

        public Builder(Context context) {
        }

        public Builder setStickersKeyboardLayout(StickersKeyboardLayout layout) {
            return this;
        }

        public Builder setStickersFragment(StickersFragment fragment) {
            return this;
        }

        public Builder setStickersFrame(FrameLayout frame) {
            stickersFrame = frame;
            return this;
        }

        public Builder setContentContainer(View contentContainer) {
            return this;
        }

        public Builder setStickersButton(BadgedStickersButton button) {
            return this;
        }

        public Builder setChatEdit(EditText chatEdit) {
            return this;
        }

        public Builder setKeyboardIcon(int iconRes) {
            return this;
        }

        public Builder setStickersIcon(int iconRes) {
            return this;
        }

        public Builder setSuggestContainer(RecyclerView suggestContainer) {
            return this;
        }

        public StickersKeyboardController build() {
            return new StickersKeyboardController(this);
        }
    }
}

