/*
 * Crawl kinds, each with an integer code; fromInt maps a code back and throws
 * IllegalArgumentException when no constant matches, so only 0 (PHRASEBOOK) is accepted; value1
 * must be non-null.
 */
package com.zenvitor.android.phrasebook;

public enum CrawlType
{
    PHRASEBOOK(0);

    private final int value;

    public int getValue() {
        return value;
    }

    private CrawlType(int value) {
        this.value = value;
    }

    public static CrawlType fromInt(Integer value1) {
        CrawlType result = null;
        for (CrawlType e : CrawlType.values()) {
            if (e.getValue() == value1) {
                result = e;
                break;
            }
        }
        if (result == null){
            throw new IllegalArgumentException("ECrawlType - fromInt");
        }
        return result;
    }
}
