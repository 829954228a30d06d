package com.zenvitor.android.common.help_classes.config;

/**
 * A group of method urls filled by UrlsHolder.applyMethodUrls from its IUrl fields.
 */
public abstract class MethodsHolder {
}
