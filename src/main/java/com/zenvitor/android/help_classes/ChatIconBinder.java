/*
 * Shows a chat input mode's icon inside a row view and marks the selected row with a background
 * colour. createIcon loads the drawable for the mode, and getCachedIcon tints it and stores the
 * result. There are two maps on the shared singleton, one for selected and one for unselected
 * icons. Each mode and selection pair is therefore loaded and tinted once, then reused by later
 * binds.
 */
package com.zenvitor.android.help_classes;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ChatIconBinder {
    public static final ChatIconBinder instance = new ChatIconBinder();
    private Map<EntityTypes.InputMode, Bitmap> unselectedIcons = new HashMap<>();
    private Map<EntityTypes.InputMode, Bitmap> selectedIcons = new HashMap<>();

    public void bindIcon(EntityTypes.InputMode inputMode, View v, boolean isSelected) {

        // A null view is skipped; any other view must contain an ImageView with id img, or the
        // cast and the call fail.
        if (v != null) {
            ImageView imageView = ((ImageView) v.findViewById(R.id.img));
            final Bitmap currentIcon = getCachedIcon(inputMode, isSelected);
            imageView.setImageBitmap(currentIcon);
            // The colour 0 is fully transparent in ARGB, so unselected rows show their parent's
            // background.
            v.setBackgroundColor(isSelected ? ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_chat_input_selected)
                    : 0);
        }
    }

    private Bitmap createIcon(EntityTypes.InputMode inputMode) {
        Bitmap bitmap = null;
        // A mode outside the five listed cases leaves the bitmap null.
        switch (inputMode) {
            case TEXT:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_keyboard);
                break;
            case AUDIO:
                bitmap = ImageLoaderHelper
                        .loadBitmapFromResource(R.drawable.ic_free_chat_audio_messages);
                break;
            case PHRASE_BOOK:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_phrase_book);
                break;
            case Q_AND_A:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_q_and_a);
                break;
            case ADD:
                bitmap = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_free_chat_add);
                break;
            default:
        }

        return bitmap;
    }

    private Bitmap getCachedIcon(EntityTypes.InputMode inputMode, boolean isSelected) {
        // The isSelected flag picks both the map and the tint colour, so the same mode gets two
        // separate cached bitmaps.
        Map<EntityTypes.InputMode, Bitmap> collection = isSelected ? selectedIcons : unselectedIcons;
        // Entries are only ever added and never removed, so the tint colours are read from
        // resources only on the first request for each pair.
        if (!collection.containsKey(inputMode)) {
            if (isSelected) {
                collection.put(inputMode,
                        ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_chat_input_normal), 0xFF, createIcon(inputMode)));
            } else {
                collection.put(inputMode,
                        ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_gray4), 0xFF, createIcon(inputMode)));
            }
        }

        return collection.get(inputMode);
    }
}
