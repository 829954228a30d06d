/*
 * Four restriction levels, from None through NotVerifiedExtended, as plain constants.
 */
package com.zenvitor.android.help_classes;

public enum RestrictionLevel
{
    None,
    Default,
    NotVerified,
    NotVerifiedExtended
}
