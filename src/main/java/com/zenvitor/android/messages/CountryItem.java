/*
 * Wraps a country entry as a selectable row in a sectioned list. Code, flag image, searchable
 * name, section letter and rank come from the entry, and the rank can be overridden by a count
 * passed in. Flag images come from the profile's cache helper, which receives a listener obtained
 * from the registered AvatarIconListeners. In China mode a small set of codes gets a special flag
 * or a fixed name.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.zenvitor.android.adapters.multiselect.SelectionHolder;
import com.zenvitor.android.adapters.multiselect.Selectable;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.CheckableImageTextItem;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.HashSet;
import java.util.Set;

public class CountryItem implements Selectable, SectionalListView.SectionItem {
    private final IconListenerHolder<AvatarIconListener> listeners = new IconListenerHolder<AvatarIconListener>();
    private final CountryEntry webItem;
    private final ProfileContext profile;
    /**
     * Optional rank override; when it is null, the entry's sort key is used.
     */
    private Integer count;
    private String label;
    /**
     * Codes whose search text becomes a fixed name in China mode with Chinese language.
     */
    private static final Set<String> flagCodes;

    static {
        flagCodes = new HashSet<>();
        flagCodes.add("HKG");
        flagCodes.add("MAC");
        flagCodes.add("TWN");
    }

    public CountryItem(ProfileContext profile, CountryEntry countryItem) {
        this(profile, countryItem, null);
    }

    public CountryItem(ProfileContext profile, CountryEntry countryItem, Integer count) {
        this.webItem = countryItem;
        this.count = count;
        this.profile = profile;
    }

    public String getLabel2() {
        return label;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CountryItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public BitmapDrawable getFlag() {
        // In China mode, TWN uses a bundled drawable instead of the cached flag image.
        if (getCode().equals("TWN")) {
            if (profile.getDispatcher().isChinaMode()) {
                Bitmap bm = ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_flag_taiwan);
                return new BitmapDrawable(ProgramHelper.getResources(), bm);
            }
        }

        return profile.getCacheHelper().getLanguageImage(getCode(), listeners.getListener());
    }

    public void addListener(AvatarIconListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AvatarIconListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getSearchText() {
        if (flagCodes.contains(getCode())) {
            if (profile.getDispatcher().isChinaMode()) {
                if (profile.getDispatcher().isChineseLanguage())
                {
                    // Fixed names for the three codes; any other combination continues below.
                    if (getCode().equals("HKG"))
                        return "中国香港";
                    if (getCode().equals("MAC"))
                        return "中国澳门";
                    if (getCode().equals("TWN"))
                        return "中国台湾";
                }
            }
        }

        String displayName;
        try {
            // In developer mode, a non-empty local translation is appended in brackets after the
            // name. Any exception while reading the entry gives an empty name and is logged.
            displayName = AppConfig.instance.getNetworkConfig().isDeveloperMode() && !TextUtils.isEmpty(webItem.getTranslation().getLocal().getValue())
                    ? String.format("%s [%s]", webItem.getName(), webItem.getTranslation().getLocal().getValue())
                    : webItem.getName();
        } catch (Exception err) {
            displayName = "";
            AppLogger.logUntaggedError(err);
        }
        return displayName;
    }

    public String getCode() {
        String code;
        // Returns an empty code when there is no entry or reading it throws, so callers such as
        // getFlag can call equals without a null check.
        if (webItem == null)
            code = "";
        else {
            try {
                code = webItem.getShortName();
            } catch (Exception err) {
                code = "";
                AppLogger.logUntaggedError(err);
            }
        }
        return code;
    }

    @Override
    public SelectionHolder createViewHolder(Context context) {
        return new CheckableImageTextItem(context);
    }

    @Override
    public String getKey() {
        return getCode();
    }

    public CountryEntry getWebItem() {
        return webItem;
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title = "";
        // The section title is the first UTF-16 char of the search text, or empty when there is
        // none; for example, "Peru" gives "P".
        String name = getSearchText();
        if (!TextUtils.isEmpty(name))
            title = name.subSequence(0, 1);
        return title;
    }

    @Override
    public boolean isSpecial() {
        // Ranks below 1000 mark the item as special; a count of 250, for example, qualifies.
        return getRank() < 1000;
    }

    public int getRank() {
        // The passed count wins over the entry's sort key; with no count, the entry must be
        // present.
        return count != null ? count : getWebItem().getSortKey();
    }
}
