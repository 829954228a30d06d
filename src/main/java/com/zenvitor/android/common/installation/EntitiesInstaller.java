/*
 * Empty abstract base type with no members, left for subclasses to extend.
 */
package com.zenvitor.android.common.installation;

public abstract class EntitiesInstaller {}
