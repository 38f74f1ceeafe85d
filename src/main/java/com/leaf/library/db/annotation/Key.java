package com.leaf.library.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The primary key field (it also carries @Column); autoIncrease lets the database number new rows. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
    /**
     * True adds AUTOINCREMENT after PRIMARY KEY in the created table.
     */
    boolean autoIncrease() default false;
}
