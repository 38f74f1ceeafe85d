package com.leaf.library.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A stored field; an empty name stands for the field's name split at its capitals (showType: show_type). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Left empty, the column name comes from CommonUtil.getSplitString on the field name.
     */
    String name() default "";
}
