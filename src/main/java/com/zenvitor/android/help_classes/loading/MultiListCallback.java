/*
 * Collects up to three list results in one listener and calls onComplete when every part named in
 * the required mask has arrived. Each hook sets its bit in loadedMask and stores its list, then
 * checks whether it can complete. onComplete gets true only when every required list is non-empty.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;

import java.util.List;

public abstract class MultiListCallback extends ListCallback {

	// Биты частей: 1 — основной список, 2 — второй список, 4 — категории
	private final int requiredMask;
	/**
	 * Bits are only ever set, never cleared, so once complete, every later hook call runs
	 * onComplete again.
	 */
	private int loadedMask = 0;

	/**
	 * One shared instance that requires all three parts and ignores completion; its masks and
	 * lists carry over from one use to the next.
	 */
	public static MultiListCallback defaultInstance = new MultiListCallback(7) {
		@Override
		public void onComplete(boolean hasData) {
		}
	};

	public MultiListCallback() {
		this(7);
	}

	/**
	 * Создаёт колбек, требующий для отработки указанные части
	 * @param requiredMask битовая маска запрошенных частей: 1 — основной список, 2 — второй список, 4 — категории
	 */
	public MultiListCallback(int requiredMask) {
		this.requiredMask = requiredMask;
	}

	private List<LanguageEntry> primaryList;
	private List<CountryEntry> secondaryList;
	private List<OptionEntry> tertiaryList;

	public abstract void onComplete(boolean hasData);

	@Override
	public void onPrimaryLoaded(List<LanguageEntry> list) {
		super.onPrimaryLoaded(list);
		loadedMask |= 1;
		primaryList = list;
		notifyIfReady();
	}

	@Override
	public void onSecondaryLoaded(List<CountryEntry> list) {
		super.onSecondaryLoaded(list);
		loadedMask |= 2;
		this.secondaryList = list;
		notifyIfReady();
	}

	@Override
	public void onTertiaryLoaded(List<OptionEntry> list) {
		super.onTertiaryLoaded(list);
		loadedMask |= 4;
		this.tertiaryList = list;
		notifyIfReady();
	}

	public boolean requiresSecondary() {
		return (requiredMask & 2) == 2;
	}

	public boolean requiresPrimary() {
		return (requiredMask & 1) == 1;
	}

	public boolean requiresTertiary() {
		return (requiredMask & 4) == 4;
	}

	public boolean hasSecondary() {
		return (loadedMask & 2) == 2;
	}

	public boolean hasPrimary() {
		return (loadedMask & 1) == 1;
	}

	public boolean hasTertiary() {
		return (loadedMask & 4) == 4;
	}

	/**
	 * A hook called with a null list still sets its bit, but this check keeps completion from
	 * firing until a non-null list arrives.
	 */
	public boolean isReady() {
		return (!requiresSecondary() || secondaryList != null)
				&& (!requiresPrimary() || primaryList != null)
				&& (!requiresTertiary() || tertiaryList != null);
	}

	public boolean isNonEmpty() {
		// Parts not in the required mask are ignored even if loaded. Example: with mask 3, a
		// primary list of 10 items and an empty secondary list, the result is false, so
		// onComplete(false) is called.
		return (!requiresSecondary() || (hasSecondary() && secondaryList.size() > 0))
				&& (!requiresPrimary() || (hasPrimary() && primaryList.size() > 0))
				&& (!requiresTertiary() || (hasTertiary() && tertiaryList.size() > 0));
	}

	public boolean isAllLoaded() {
		return (!requiresSecondary() || hasSecondary())
				&& (!requiresPrimary() || hasPrimary())
				&& (!requiresTertiary() || hasTertiary());
	}

	private void notifyIfReady() {
		// isNonEmpty runs only after both checks pass, so the required lists it sizes are known to
		// be non-null.
		if (isAllLoaded() && isReady())
			onComplete(isNonEmpty());
	}
}
