package com.zenvitor.android.common.adapters;

/**
 * Marks an adapter that keeps its prototype models in display order.
 */
public interface IAdapterWithOrder {
}
