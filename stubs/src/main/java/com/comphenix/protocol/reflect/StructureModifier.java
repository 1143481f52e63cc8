// Stand-in for ProtocolLib's StructureModifier: reads and writes the fields of a packet that have a given type.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {

    private final Object[] fields;
    private final Class<?>[] fieldTypes;
    private final List<Integer> indices = new ArrayList<>();

    public StructureModifier(Object[] fields, Class<?>[] fieldTypes, Class<?> type) {
        this.fields = fields;
        this.fieldTypes = fieldTypes;
        for (int i = 0; i < fieldTypes.length; i++) {
            if (type.isAssignableFrom(fieldTypes[i])) {
                indices.add(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        // An index past the matching fields throws IndexOutOfBoundsException here, where
        // ProtocolLib throws FieldAccessException.
        return (T) fields[indices.get(index)];
    }

    public StructureModifier<T> write(int index, T value) {
        int field = indices.get(index);
        if (value != null && !fieldTypes[field].isInstance(value)) {
            throw new IllegalArgumentException("Field " + field + " is " + fieldTypes[field].getSimpleName() + ", not " + value.getClass().getSimpleName());
        }
        fields[field] = value;
        return this;
    }
}
