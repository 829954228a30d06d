/*
 * Declares an empty interface with no methods.
 */
package com.zenvitor.android.common.help_classes;

public interface IViewAudio {
}
