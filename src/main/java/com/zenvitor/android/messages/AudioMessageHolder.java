package com.zenvitor.android.messages;

import java.util.List;

/**
 * Adds text node access and an expanded flag to a playable item whose controllers are
 * VideoController types.
 */
public interface AudioMessageHolder<T extends VideoController> extends AudioPlayable<T>, NamedItemWithState {
    public List<TextNode> getCells();

    public TextNode getAudioPath();

    public void openImage();

    public boolean getFileListener();

    public void setSelectedCell(TextNode textNode);

    public TextNode getSelectedCell();

    public boolean isSingle();

    /**
     * Expanded while the item has more than one node to step through.
     */
    public default boolean isExpanded() {
        return !isSingle();
    }
}
