/*
 * An empty typed base for builders that turn a T into a subtype V.
 */
package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.BaseEntity;

public abstract class Builder<T extends BaseEntity, V extends T> {

}
