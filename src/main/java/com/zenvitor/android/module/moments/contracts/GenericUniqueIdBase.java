/*
 * Typed subclass of UniqueIdHolder; the type parameter is not used here.
 */
package com.zenvitor.android.module.moments.contracts;

public abstract class GenericUniqueIdBase<T> extends UniqueIdHolder{

}
