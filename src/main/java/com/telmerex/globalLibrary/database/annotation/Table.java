package com.telmerex.globalLibrary.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a table for DatabaseHelper. An empty name means the class's simple name; raising
 * version makes DatabaseHelper rebuild the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name() default "";

	int version() default 1;
}
