// Small working replacement for the Firebase Realtime Database client: one node of the JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The child of that name, holding no value when there is none. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    public Object getValue() {
        return value;
    }

    /** The value as the class asked for: numbers are converted, anything else is cast. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Integer.class) {
                return valueType.cast(number.intValue());
            } else if (valueType == Long.class) {
                return valueType.cast(number.longValue());
            } else if (valueType == Double.class) {
                return valueType.cast(number.doubleValue());
            }
        }
        return valueType.cast(value);
    }
}
