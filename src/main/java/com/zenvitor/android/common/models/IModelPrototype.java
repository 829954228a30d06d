package com.zenvitor.android.common.models;

/**
 * A model shown by a prototype adapter row.
 */
public interface IModelPrototype {
}
