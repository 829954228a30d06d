/*
 * Fills String fields of URL-holder objects through reflection, reading them from their
 * annotations. An IUrl field becomes root plus a prefix plus the annotation path, and an
 * IUrlCached field becomes root plus either localPath or path. Only fields declared directly on
 * the given class are visited, not inherited ones. An error is logged and ends the loop, so fields
 * after the failing one stay unset.
 */
package com.zenvitor.android.common.help_classes.config;

import com.zenvitor.android.common.log.LogWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Locale;

public abstract class UrlsHolder {

    protected <T extends UrlsHolder> void applyUrls(T newUrls, String root) {
        // With no prefix, root "R" and path "/users" give "R/users".
        applyHolderUrls(newUrls, root, "");
    }

    protected <T extends UrlsHolder> void applyVersionedUrls(T newUrls, String root, int version) {
        // Locale.US keeps the digits ASCII, so version 2 with path "/users" gives root plus
        // "/v2/users".
        applyHolderUrls(newUrls, root, String.format(Locale.US, "/v%d", version));
    }

    // Fills every field annotated with IUrl with root + prefix + the annotated path
    private <T extends UrlsHolder> void applyHolderUrls(T newUrls, String root, String prefix) {
        Field[] fields = newUrls.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                // Needed to write private fields. For a static field, set ignores the target
                // object.
                f.setAccessible(true);
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (a instanceof IUrl) {
                        String servicePath = root + prefix + urlPath((IUrl) a);
                        f.set(newUrls, servicePath);
                    }
                }
            }
        } catch (Exception e) {
            LogWriter.logException(e);
        }
    }

    /**
     * Works like applyHolderUrls but for MethodsHolder targets, with the caller supplying the
     * whole prefix.
     */
    protected <T extends MethodsHolder> void applyMethodUrls(T newUrls, String root, String prefix) {
        Field[] fields = newUrls.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (a instanceof IUrl) {
                        String servicePath = root + prefix + urlPath((IUrl) a);
                        f.set(newUrls, servicePath);
                    }
                }
            }
        } catch (Exception e) {
            LogWriter.logException(e);
        }
    }

    public static void applyCachedUrls(Class<?> cacheClass, Object instance, String root, boolean local) {
        // Fields come from cacheClass rather than from the instance's class, so for instance
        // fields the two must match. When every field is static, the instance may be null.
        Field[] fields = cacheClass.getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (a instanceof IUrlCached) {
                        IUrlCached httpMethod = (IUrlCached) a;
                        // For each field, local selects localPath and otherwise path, and the
                        // result is appended to root with no prefix.
                        String servicePath = local ? httpMethod.localPath() : httpMethod.path();
                        f.set(instance, root + servicePath);
                    }
                }
            }
        } catch (Exception e) {
            LogWriter.logException(e);
        }
    }

    private static String urlPath(IUrl url) {
        // A non-empty path wins and value is the fallback, so either annotation element can carry
        // the path.
        return url.path().length() > 0 ? url.path() : url.value();
    }
}
