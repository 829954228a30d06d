/*
 * Declares an empty public bean class with no fields or methods.
 */
package com.zenvitor.android.bean;

public class AddressBeen {
}
