package com.zenvitor.chat.content.drafts;

import com.zenvitor.chat.service.items.ItemBase;
import com.zenvitor.chat.state.MessageTemplate;

/**
 * Draft built from a stored message template.
 */
public interface TemplateItem extends ItemBase {
    MessageTemplate getTemplate();
}
