/*
 * Registry that keeps one handler per simple class name and hands it back cast to whatever class
 * the caller asks for.
 */
package com.zenvitor.android.common.installation;

import java.util.HashMap;
import java.util.Map;

public class HandlersConnector<V> {
    private final Map<String, V> handlers = new HashMap<>();

    public void register(V handler) {
        String name = handler.getClass().getSimpleName();
        handlers.put(name, handler);
    }

    @SuppressWarnings("unchecked")
    public <T extends V> T get(Class<T> classHandler) {
        String name = classHandler.getSimpleName();
        V handler = handlers.get(name);
        return handler == null ? null : (T) handler;
    }
}
