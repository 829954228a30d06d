/*
 * Read access to a phrase book's languages, content orders and main locale; the default methods
 * are aliases for getContentOrders and getMainLocale.
 */
package com.zenvitor.android.common.entities.phrasebook;

import java.util.List;

public interface IPhraseBook {
    List<String> getLanguages();

    List<EPhraseBookContentOrder> getContentOrders();

    String getMainLocale();

    default List<EPhraseBookContentOrder> getContentOrder() {
        return getContentOrders();
    }

    /**
     * The book's main language.
     */
    default String getLanguage() {
        return getMainLocale();
    }
}
