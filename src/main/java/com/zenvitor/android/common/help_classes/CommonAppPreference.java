/*
 * Declares an empty class with no fields or methods.
 */
package com.zenvitor.android.common.help_classes;

public class CommonAppPreference {

}
