/*
 * Empty class; declares no fields or methods.
 */
package com.zenvitor.android.common.entities;

public class ProfileType {
}
