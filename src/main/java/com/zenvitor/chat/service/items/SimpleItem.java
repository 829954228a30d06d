/*
 * Item whose content is a single string value; ContactItem builds on it.
 */
package com.zenvitor.chat.service.items;

public interface SimpleItem extends ItemBase {
    String getValue();
}
