/*
 * Shows an input mode's icon on a feedback button and gives a selected button a background matched
 * to its place in the group. Icons are loaded by createIcon and tinted by getCachedIcon. They are
 * cached in separate maps for the selected and unselected look on the shared singleton, so each
 * pair is built once. Only selected buttons read the SideAlignment, which picks the left, right or
 * plain selected skin.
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

public class FeedbackIconBinder {
    public enum SideAlignment {NONE, LEFT, RIGHT};
    public static final FeedbackIconBinder instance = new FeedbackIconBinder();
    private Map<EntityTypes.InputMode, Bitmap> unselectedIcons = new HashMap<>();
    private Map<EntityTypes.InputMode, Bitmap> selectedIcons = new HashMap<>();

    public void bindFeedbackButton(EntityTypes.InputMode inputMode, View v, boolean isSelected, SideAlignment a) {
        // A null view is skipped; any other view must contain an ImageView with id img.
        if (v != null) {
            ImageView imageView = ((ImageView) v.findViewById(R.id.img));
            final Bitmap currentIcon = getCachedIcon(inputMode, isSelected);
            imageView.setImageBitmap(currentIcon);
            if (isSelected) {
                // A null alignment on a selected button makes the enum switch throw
                // NullPointerException. NONE and any other value share the plain selected skin.
                switch (a) {
                    case LEFT:
                        v.setBackgroundResource(R.drawable.skin_feedback_button_selected_left);
                        break;
                    case RIGHT:
                        v.setBackgroundResource(R.drawable.skin_feedback_button_selected_right);
                        break;
                    case NONE:
                    default:
                        v.setBackgroundResource(R.drawable.skin_feedback_button_selected);
                        break;
                }
            } else {
                // Unselected buttons drop the skin for the transparent colour 0, whatever their
                // alignment.
                v.setBackgroundColor(0);
            }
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
        // The selected map holds icons tinted with lrp_chat_input_normal and the unselected map
        // holds icons tinted with lrp_gray4. Keys are never removed, so a bitmap stays cached for
        // the life of the singleton.
        Map<EntityTypes.InputMode, Bitmap> collection = isSelected ? selectedIcons : unselectedIcons;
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
