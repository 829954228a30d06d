package com.zenvitor.chat;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the app side of the chat library (ChatService and its parts): every interface
 * reached from the root answers from the answers map by method name, records its calls, and
 * otherwise gives empty lists, zero, false, null or a further stand-in.
 */
public class Fakes {
    public interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    public final Map<String, Object> answers = new HashMap<>();
    public final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T of(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            String name = m.getName();
            if (m.getDeclaringClass() == Object.class)
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            synchronized (calls) {
                calls.add(name + (args == null ? "[]" : Arrays.deepToString(args)));
            }
            Object a = answers.get(name);
            if (a instanceof Answer)
                return ((Answer) a).answer(args);
            if (a != null || answers.containsKey(name))
                return a;
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == List.class || r == Collection.class) return new ArrayList<>();
            if (r == Map.class) return new HashMap<>();
            if (r.isInterface()) return of(r);
            return null;
        });
    }

    public boolean called(String call) {
        synchronized (calls) {
            return calls.contains(call);
        }
    }
}
