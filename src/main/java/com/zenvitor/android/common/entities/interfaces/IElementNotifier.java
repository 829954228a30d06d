/*
 * Notifier that can also report the name of its element.
 */
package com.zenvitor.android.common.entities.interfaces;

public interface IElementNotifier extends INotifier {
    String getElementName();
}
