/*
 * Declares a builder from Entity to ReaderBase, with no build method of its own.
 */
package com.zenvitor.android.entities.builder;

import com.zenvitor.android.entities.Entity;
import com.zenvitor.android.entities.ReaderBase;

public class OptionBuilder extends Builder<Entity, ReaderBase> {

}
