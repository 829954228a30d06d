package vc908.stickerfactory;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): the entry point to the sticker service. That service
 * cannot be reached from here: no sticker loads, the shop does not open, and settings are kept only
 * in memory.
 */
public final class StickersManager {
    public static String defaultTab;

    private static String userId;
    private static String userLocalization;
    private static String customContentLocalization;
    private static EmojiSettingsBuilder emojiSettingsBuilder;

    private StickersManager() {
    }

    public static void initialize(String apiKey, Context context) {
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setUserLocalization(String localization) {
        userLocalization = localization;
    }

    public static void setCustomContentLocalization(String localization) {
        customContentLocalization = localization;
    }

    public static void setEmojiSettingsBuilder(EmojiSettingsBuilder builder) {
        emojiSettingsBuilder = builder;
    }

    public static void clearCache() {
    }

    public static void openShop(Activity activity) {
    }

    public static void showPackInfoByPackName(Activity activity, String packName) {
    }

    public static StickerLoader with(Context context) {
        return new StickerLoader();
    }

    /** Loads a sticker into a view; with the service unreachable the view is left as it is. */
    public static final class StickerLoader {
        private StickerLoader() {
        }

        public StickerLoader loadSticker(String code) {
            return this;
        }

        public void into(ImageView view) {
        }
    }
}

