// Stands in for the Firebase Realtime Database client: maps objects to stored nodes and back, by public fields and getters/setters.
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    /** A written value as a stored node: whole numbers become Long, lists maps by index, empty maps vanish. */
    static Object toNode(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (!(v instanceof Double || v instanceof Float)) return ((Number) v).longValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        // Characters become one-letter strings here, while the real mapper rejects them with a
        // DatabaseException.
        if (v instanceof Character) return v.toString();
        if (v instanceof Collection) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Object o : (Collection<?>) v) m.put(String.valueOf(m.size()), o);
            v = m;
        }
        Map<?, ?> in = v instanceof Map ? (Map<?, ?>) v : fromBean(v);
        // now comes from the caller (MutableData passes the local clock), whereas the real
        // database fills in the server's own time.
        if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
        TreeMap<String, Object> out = new TreeMap<>(Repo.KEYS);
        for (Map.Entry<?, ?> e : in.entrySet()) {
            Object child = toNode(e.getValue(), now);
            // Non-String map keys are turned into strings with String.valueOf, while the real
            // mapper throws a DatabaseException for maps with non-string keys.
            if (child != null) out.put(String.valueOf(e.getKey()), child);
        }
        return out.isEmpty() ? null : out;
    }

    private static Map<String, Object> fromBean(Object bean) {
        Map<String, Object> m = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                if (usable(f, f.getModifiers())) m.put(f.getName(), f.get(bean));
            }
            for (Method g : bean.getClass().getMethods()) {
                String name = g.getName().startsWith("is") ? property(g.getName(), "is") : property(g.getName(), "get");
                if (name != null && usable(g, g.getModifiers()) && g.getParameterTypes().length == 0
                        && g.getReturnType() != void.class && g.getDeclaringClass() != Object.class) {
                    m.put(name, g.invoke(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object: " + e, e);
        }
        return m;
    }

    private static boolean usable(AccessibleObject member, int modifiers) {
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !member.isAnnotationPresent(Exclude.class);
    }

    /** "getFooBar" -> "fooBar", "getURL" -> "url", as the real mapper names properties. */
    private static String property(String method, String prefix) {
        if (!method.startsWith(prefix) || method.length() == prefix.length()) return null;
        char[] chars = method.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    /** A stored node as a plain value: maps become HashMaps (copies the caller may change). */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) m.put((String) e.getKey(), plain(e.getValue()));
        return m;
    }

    /** A stored node converted to the given type, using generic types for nested maps, lists and objects. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromNode(Object node, Type type) {
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Class<?> c = type instanceof Class ? (Class<?>) type
                : args != null ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (node == null) return null;
        if (c == Object.class) return plain(node);
        if (c == String.class && node instanceof String) return node;
        if ((c == Boolean.class || c == boolean.class) && node instanceof Boolean) return node;
        if (node instanceof Number) {
            Number n = (Number) node;
            switch (c.getName()) {
                case "long": case "java.lang.Long": return n.longValue();
                // intValue silently wraps a number outside the 32-bit range, whereas the real
                // mapper throws a DatabaseException for such a value.
                case "int": case "java.lang.Integer": return n.intValue();
                case "double": case "java.lang.Double": return n.doubleValue();
                case "float": case "java.lang.Float": return n.floatValue();
                case "java.lang.Number": return n;
            }
        }
        if (c.isEnum() && node instanceof String) {
            try {
                return Enum.valueOf((Class<Enum>) c, (String) node);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
            }
        }
        if (!(node instanceof Map) || c.isPrimitive() || c.isEnum() || c == String.class || c == Boolean.class
                || Number.class.isAssignableFrom(c)) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getName());
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), fromNode(e.getValue(), args != null ? args[1] : Object.class));
            return out;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object v : map.values()) out.add(fromNode(v, args != null ? args[0] : Object.class));
            return out;
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) setProperty(bean, e.getKey(), e.getValue());
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object: " + e, e);
        }
    }

    /** Sets a key through its setter, else its field; keys the class does not have are ignored. */
    private static void setProperty(Object bean, String key, Object node) throws ReflectiveOperationException {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method s : c.getDeclaredMethods()) {
                if (key.equals(property(s.getName(), "set")) && s.getParameterTypes().length == 1
                        && s.getReturnType() == void.class && usable(s, s.getModifiers())) {
                    s.setAccessible(true);
                    s.invoke(bean, fromNode(node, s.getGenericParameterTypes()[0]));
                    return;
                }
            }
        }
        // If neither a setter nor a field matches, the key is dropped without a message; the real
        // mapper logs a warning unless the class carries @IgnoreExtraProperties.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(key) && usable(f, f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(bean, fromNode(node, f.getGenericType()));
                    return;
                }
            }
        }
    }
}
