package com.telmerex.globalLibrary.database;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * The table in which DatabaseHelper keeps the version of each table it created.
 */
@Table(name = "exist_table_info")
public class TableInfo {
	@Column
	public String table_name;
	@Column
	public int table_version;
}
