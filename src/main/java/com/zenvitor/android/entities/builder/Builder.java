package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.BaseEntity2;

/**
 * Base for builders that turn a T into a more specific V. Because V extends T, every result is
 * still a T.
 */
public abstract class Builder<T extends BaseEntity2, V extends T> {

}
