/*
 * Describes how one annotated entity field maps to an SQLite column: its name, storage type, size,
 * key flags and default. The column type is picked by trying float, then integer, then string
 * kinds in turn. DatabaseHelper builds one of these per @Column field and reads the public fields
 * when it writes CREATE TABLE statements.
 */
package com.telmerex.globalLibrary.database;

import com.telmerex.globalLibrary.database.annotation.Column;

import java.lang.reflect.Field;
import java.util.Date;

public class ColumnAttribute {
	public String name;
	public boolean primary;
	public boolean autoincrement;
	public String defaultValue;
	public int length;
	public Field field;
	public String type;
	
	public ColumnAttribute(Field f, Column column){
		this.field = f;
		this.field.setAccessible(true);
		if(column != null){
			this.name = column.name();
			if(this.name.trim().length() <= 0)
				this.name = this.field.getName();
			
			this.field.setAccessible(true);
			Class<?> clazz = this.field.getType();
			// A field of any type outside these three checks keeps a null type and a length of 0.
			int _is = this.isSQLFloat(clazz);
			if(_is > 0){
				this.type = "REAL";
				this.length = 0;
			}else {
				_is = this.isSQLInteger(clazz);
				if(_is > 0){
					this.type = "INTEGER";
					this.length = _is;
				}else{
					_is = this.isSQLString(clazz);
					if(_is > 0){
						this.type = "TEXT";
						this.length = 0;
					}
				}
			}
			
			this.primary = column.primary();
			this.autoincrement = column.autoincrement();
			// Only integer-mapped fields have a length above zero. So an int field named id or _ID
			// becomes an autoincrement primary key whatever the annotation says, while a String id
			// does not.
			if(("id".equalsIgnoreCase(this.name) || "_id".equalsIgnoreCase(this.name))
                    && this.length > 0){
				this.primary = true;
				this.autoincrement = true;
			}
			
			this.defaultValue = column.defaultValue();
			// The literal text null in the annotation means no default clause.
			if("null".equals(this.defaultValue)) this.defaultValue = null;
		}
	}
	
	private int isSQLFloat(Class fieldType){
        return (
                Double.class.equals(fieldType) || double.class.equals(fieldType)
                        || Float.class.equals(fieldType)
                        || float.class.equals(fieldType)) ? 1 : 0;
	}
	
	/**
	 * Returns the byte width used as the column length: boolean 1, int 4, long and both Date
	 * classes 8. A result of 0 means the field is not an integer kind.
	 */
	private int isSQLInteger(Class fieldType){
		int _s = 0;
		if(Boolean.class.equals(fieldType) || boolean.class.equals(fieldType)){
			_s = 1;
		}else if(Integer.class.equals(fieldType) || int.class.equals(fieldType)){
			_s = 4;
		}else if(Long.class.equals(fieldType) || long.class.equals(fieldType)){
			_s = 8;
		}else if(Date.class.equals(fieldType) || java.sql.Date.class.equals(fieldType)){
			_s = 8;
		}
		
		return _s;
	}

	private int isSQLString(Class fieldType){
        return (String.class.equals(fieldType)
                || char.class.equals(fieldType)) ? 1 : 0;
	}
}
