/*
 * Part of the Realtime Database stand-in: turns the app's values into the stored JSON tree and
 * back. The tree holds String, Boolean, Long, Double and sorted maps of children; a node is never
 * an empty map, and stored maps are never changed once in the tree.
 * Writing: Maps as children (null values dropped), Lists as children "0", "1", ...; whole numbers
 * as Long, others as Double; enums by name; ServerValue.TIMESTAMP as the current time; other
 * objects by their public getters (getX, isX) and public fields, less those marked @Exclude.
 * Reading: children with keys 0..n as a List when at least half of them are present, others as a
 * Map; objects through a no-argument constructor, setting each child by its setter, its public
 * field, or the field named like a public getter; numbers widen or narrow to the asked type.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ValueMapper {

    /** Children are ordered by key: integer keys first by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = index(a);
        Long y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float) || number == Math.rint(number)
                    && Math.abs(number) < 9.0E18;
            return whole ? (Object) ((Number) value).longValue() : (Object) number;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(children, (String) entry.getKey(), toStored(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) put(children, String.valueOf(i), toStored(list.get(i)));
        } else {
            try {
                for (Method getter : value.getClass().getMethods()) {
                    String name = propertyOfGetter(getter);
                    Field field = field(value.getClass(), name);
                    if (name != null && (field == null || !field.isAnnotationPresent(Exclude.class))) {
                        put(children, name, toStored(getter.invoke(value)));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (isProperty(field)) put(children, field.getName(), toStored(field.get(value)));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + value.getClass().getName(), e);
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void put(Map<String, Object> children, String key, Object node) {
        if (node != null) children.put(key, node);
    }

    /** The stored node as the app sees it: Map, List, String, Boolean, Long or Double. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> children = (Map<?, ?>) node;
        int listSize = listSize(children);
        if (listSize >= 0) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < listSize; i++) list.add(toPlain(children.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) map.put((String) entry.getKey(), toPlain(entry.getValue()));
        return map;
    }

    /** The length of the list that the children stand for, or -1 if they are no list. */
    private static int listSize(Map<?, ?> children) {
        Long first = index((String) ((TreeMap<?, ?>) children).firstKey());
        Long last = index((String) ((TreeMap<?, ?>) children).lastKey());
        return first != null && last != null && last < 2L * children.size() ? (int) (last + 1) : -1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        Class<?> target = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] arguments = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (node == null || target == Object.class) return toPlain(node);
        try {
            if (target.isAssignableFrom(ArrayList.class)) {
                Map<String, Object> children = (Map<String, Object>) node;
                int size = listSize(children);
                if (size < 0) throw new ClassCastException();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(convert(children.get(String.valueOf(i)), arguments == null ? Object.class : arguments[0]));
                }
                return list;
            }
            if (target.isAssignableFrom(HashMap.class)) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                    map.put(child.getKey(), convert(child.getValue(), arguments == null ? Object.class : arguments[1]));
                }
                return map;
            }
            if (target == String.class) return (String) node;
            if (target == Boolean.class || target == boolean.class) return (Boolean) node;
            if (target == Long.class || target == long.class) return ((Number) node).longValue();
            if (target == Integer.class || target == int.class) return ((Number) node).intValue();
            if (target == Double.class || target == double.class) return ((Number) node).doubleValue();
            if (target == Float.class || target == float.class) return ((Number) node).floatValue();
            if (target.isEnum()) return Enum.valueOf((Class) target, (String) node);
            Map<String, Object> children = (Map<String, Object>) node;
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> child : children.entrySet()) setProperty(bean, child.getKey(), child.getValue());
            return bean;
        } catch (ClassCastException | ReflectiveOperationException e) {
            throw new DatabaseException("Failed to convert a value of type " + toPlain(node).getClass().getName()
                    + " to " + target.getName(), e);
        }
    }

    private static void setProperty(Object bean, String name, Object node) throws ReflectiveOperationException {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method setter : bean.getClass().getMethods()) {
            if (setter.getName().equals(setterName) && setter.getParameterTypes().length == 1
                    && !setter.isAnnotationPresent(Exclude.class)) {
                Object value = convert(node, setter.getGenericParameterTypes()[0]);
                if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                return;
            }
        }
        Field field = field(bean.getClass(), name);
        if (field != null && !field.isAnnotationPresent(Exclude.class)
                && (isProperty(field) || hasGetter(bean.getClass(), name))) {
            Object value = convert(node, field.getGenericType());
            field.setAccessible(true);
            if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
        }
    }

    private static boolean hasGetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (name.equals(propertyOfGetter(method))) return true;
        }
        return false;
    }

    /** The property a public getter reads (getName / isName), or null if the method is none. */
    private static String propertyOfGetter(Method method) {
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || name.equals("getClass") || method.getParameterTypes().length > 0
                || Modifier.isStatic(method.getModifiers()) || method.getReturnType() == void.class
                || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    private static boolean isProperty(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.isAnnotationPresent(Exclude.class);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && name != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Long index(String key) {
        return key.matches("0|[1-9][0-9]{0,8}") ? Long.valueOf(key) : null;
    }
}
