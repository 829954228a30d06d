package vc908.stickerfactory;

import java.util.LinkedHashMap;

/**
 * Stand-in for the outside StickerFactory sticker SDK (vc908, not served by Maven Central): how emoji are named and where their images are.
 */
public class EmojiSettingsBuilder {
    public enum EmojiResourceLocation {
        DRAWABLE
    }

    private LinkedHashMap<String, String> customEmojiMap;
    private EmojiResourceLocation resourceLocation;

    public EmojiSettingsBuilder setCustomEmojiMap(LinkedHashMap<String, String> map) {
        customEmojiMap = map;
        return this;
    }

    public EmojiSettingsBuilder setResourceLocation(EmojiResourceLocation location) {
        resourceLocation = location;
        return this;
    }
}

