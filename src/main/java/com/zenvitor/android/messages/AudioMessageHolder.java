package com.zenvitor.android.messages;

import java.util.List;

/**
 * Adds text node access and an expanded flag to a playable item whose controllers are
 * VideoController types.
 */
public interface AudioMessageHolder<T extends VideoController> extends AudioPlayable<T>, NamedItemWithState {
    public List<TextNode> getTextNodes();

    public TextNode getFirstTextNode();

    public void clearTextNodes();

    public boolean hasTextNodes();

    public void addTextNode(TextNode textNode);

    public TextNode getLastTextNode();

    public boolean hasText();

    public boolean isExpanded();
}
