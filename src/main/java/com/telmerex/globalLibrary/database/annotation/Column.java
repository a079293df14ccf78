package com.telmerex.globalLibrary.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column for DatabaseHelper and DefaultDAO (read through ColumnAttribute).
 * An empty name means the field's name; the default value "null" means no default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name() default "";

	boolean primary() default false;

	boolean autoincrement() default false;

	String defaultValue() default "null";
}
