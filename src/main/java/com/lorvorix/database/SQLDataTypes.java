/*
 * Column types that a table can declare and that stored values are checked against.
 */
package com.lorvorix.database;

public enum SQLDataTypes
{
	INT,
	FLOAT,
	VARCHAR,
	;
}
