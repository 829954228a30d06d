/*
 * Small static helpers: building a mutable single-element ArrayList, and reading a Future with a
 * fallback value when the get fails.
 */
package com.zenvitor.android.help_classes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CollectionHelper {

    public static <T> List<T> listOf(T element){
        return listWithCapacity(element, 1);
    }

    public static <T> List<T> listWithCapacity(T element, int capacity){
        List<T> list = new ArrayList<>(capacity);
        list.add(element);
        return list;
    }

    /**
     * Blocks until the future finishes. For an ExecutionException the wrapped cause is logged; any
     * other exception, such as interruption or cancellation, is logged as is. In both cases
     * fallbackValue is returned.
     */
    public static <V> V getOrFallback(final Future<V> future, V fallbackValue){
        try{
            return future.get();
        }catch (ExecutionException e){
            AppLogger.logUntaggedError(e.getCause());
        }catch (Exception e){
            AppLogger.logUntaggedError(e);
        }
        return fallbackValue;
    }

    public interface Converter<T, V1> {
        T convert(V1 first);
    }
}
