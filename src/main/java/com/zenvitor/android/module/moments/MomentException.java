/*
 * A checked exception with no members or constructors of its own.
 */
package com.zenvitor.android.module.moments;

public class MomentException extends Exception  {
}
