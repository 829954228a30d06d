package com.zenvitor.android.util;

public class DateHelper {
}
