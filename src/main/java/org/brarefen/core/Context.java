/*
 * Wraps a string-keyed map of objects, looked up by key or by type. Type scans return the first
 * match in the map's iteration order, and update replaces the value under the first key whose
 * value equals the original. The map given to the constructor is used as is, so changes show
 * through both references.
 */
package org.brarefen.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the named objects that rules are evaluated and executed against.
 */
public class Context {

    private static final Logger logger = LoggerFactory.getLogger(Context.class);

    private Map<String, Object> objects;

    public Context(Map<String, Object> objects) {
        this.objects = objects;
    }

    public Context() {
        this.objects = new HashMap<>();
    }

    public <T> T getByName(Class<T> clazz, String name) {
        if (clazz == null) {
            throw new IllegalArgumentException("Class can not be null!");
        }
        // The class is only checked for null; the cast is unchecked, so a value of another type
        // fails where the caller uses it.
        return (T) objects.get(name);
    }

    public <T> T getByType(Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Class can not be null!");
        }
        // HashMap order is unspecified, so when two values are assignable, which one returns is
        // not fixed.
        for (Object value : objects.values()) {
            if (value != null) {
                if (clazz.isAssignableFrom(value.getClass())) {
                    return (T) value;
                }
            }
        }
        return null;
    }

    public Map<String, Object> getObjects() {
        return objects;
    }

    public void setObjects(Map<String, Object> objects) {
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }

    public boolean isEmpty() {
        return objects.isEmpty();
    }

    public boolean hasType(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Class can not be null!");
        }
        for (Object value : objects.values()) {
            // Exact class match, unlike getByType: an Integer value makes hasType(Number.class)
            // false.
            if (value != null && value.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    public void update(Object original, Object updated) {
        // Objects.equals below lets a null original match a null value.
        if (!objects.containsValue(original)) {
            throw new IllegalArgumentException("Original object not found!");
        }
        for (Map.Entry<String, Object> e : objects.entrySet()) {
            if (Objects.equals(e.getValue(), original)) {
                // Replacing the value of an existing key is not a structural change, and the
                // method returns at once, so iteration is not disturbed.
                objects.put(e.getKey(), updated);
                if (updated == null) {
                    logger.debug("Updated a non-null value in Context to a null value!");
                }
                return;
            }
        }
    }
}
