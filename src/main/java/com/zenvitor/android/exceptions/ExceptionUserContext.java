package com.zenvitor.android.exceptions;

/**
 * كلاس التعامل مع استثناءات المستخدم
 */
public class ExceptionUserContext extends Exception {
}
