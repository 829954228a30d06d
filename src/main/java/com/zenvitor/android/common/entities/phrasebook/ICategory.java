/*
 * Marker interface for categories; it declares no methods.
 */
package com.zenvitor.android.common.entities.phrasebook;

public interface ICategory {
}
