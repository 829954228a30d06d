/*
 * Wraps an Intent for the crawler screen with crawl type, document id, language and language-set
 * extras. Each setter returns this so calls chain, and the receiving screen reads the values
 * through the matching getters.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.phrasebook.CrawlType;
import com.zenvitor.android.ui.activities.ActivityCrawler;

/**
 * كلاس منشئ لنية الزحف
 */
public class CrawlerIntent extends BaseIntent {
    /**
     * Each key is shared by one setter and its getter.
     */
    private final String keyType = "type";
    private final String keyId = "id";
    private final String keyLang = "lang";
    private final String keyLangSet = "langSet";

    public CrawlerIntent(Context context) {
        super(context);
    }

    public CrawlerIntent(Intent intent) {
        super(intent);
    }

    @Override
    public String getAction() {
        return null;
    }
    @Override
    protected Class getTargetClass() {
        return ActivityCrawler.class;
    }

    public CrawlerIntent setType(CrawlType crawlType)
    {
        // The type is stored as the int from CrawlType.getValue and rebuilt with CrawlType.fromInt
        // on read.
        this.requireIntent().putExtra(keyType, crawlType.getValue());
        return this;
    }
    public CrawlType getType()
    {
        // A missing extra passes -1 to CrawlType.fromInt.
        return CrawlType.fromInt(this.requireIntent().getIntExtra(keyType, -1));
    }

    public CrawlerIntent setId(int docId)
    {
        this.requireIntent().putExtra(keyId, docId);
        return this;
    }
    public int getId()
    {
        // Returns -1 when no id was set.
        return this.requireIntent().getIntExtra(keyId, -1);
    }

    public CrawlerIntent setLang(String lang)
    {
        this.requireIntent().putExtra(keyLang, lang);
        return this;
    }
    public String getLang()
    {
        return this.requireIntent().getStringExtra(keyLang);
    }

    public CrawlerIntent setLangSet(String[] langSet)
    {
        this.requireIntent().putExtra(keyLangSet, langSet);
        return this;
    }
    public String[] getLangSet()
    {
        // Returns null when no language set was stored.
        return this.requireIntent().getStringArrayExtra(keyLangSet);
    }
}
