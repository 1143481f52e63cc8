// Stand-in for ProtocolLib's PacketContainer: a packet type and its fields in 1.16 order.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class PacketContainer {

    private final PacketType type;
    private final Class<?>[] fieldTypes;
    private final Object[] fields;

    public PacketContainer(PacketType type) {
        this.type = type;
        this.fieldTypes = type.getFieldTypes();
        this.fields = new Object[fieldTypes.length];
        for (int i = 0; i < fields.length; i++) {
            Class<?> fieldType = fieldTypes[i];
            fields[i] = fieldType == Integer.class ? (Object) 0 : fieldType == Byte.class ? (Object) (byte) 0 : fieldType == Boolean.class ? (Object) false : null;
        }
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<Object> getModifier() {
        return new StructureModifier<>(fields, fieldTypes, Object.class);
    }

    public StructureModifier<Integer> getIntegers() {
        return new StructureModifier<>(fields, fieldTypes, Integer.class);
    }

    public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
        return new StructureModifier<>(fields, fieldTypes, List.class);
    }

    public PacketContainer deepClone() {
        PacketContainer clone = new PacketContainer(type);
        for (int i = 0; i < fields.length; i++) {
            clone.fields[i] = copy(fields[i]);
        }
        return clone;
    }

    private static Object copy(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        if (value instanceof WrappedWatchableObject) {
            WrappedWatchableObject watchable = (WrappedWatchableObject) value;
            return new WrappedWatchableObject(watchable.getIndex(), copy(watchable.getValue()));
        }
        if (value instanceof ItemStack) {
            return ((ItemStack) value).clone();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        // Other arrays, such as MapIcon[], become new arrays holding the same elements, and any
        // other object is shared; ProtocolLib's deepClone also copies such nested objects.
        return value instanceof Object[] ? ((Object[]) value).clone() : value;
    }
}
