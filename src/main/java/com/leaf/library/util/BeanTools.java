package com.leaf.library.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanTools {
    /** The fields declared by the class and by each of its superclasses, the class's own first. */
    public static List<Field> getAllFieldsList(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Stops before Object; a null clazz gives an empty list. The order of fields within one
        // class is left to the VM.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    public static Field[] getAllFieldsArr(Class<?> clazz) {
        // Same fields in the same order as getAllFieldsList.
        return getAllFieldsList(clazz).toArray(new Field[0]);
    }
}
