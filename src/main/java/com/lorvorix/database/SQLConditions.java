/*
 * Comparison operators that a WHERE condition can apply between a column and a value.
 */
package com.lorvorix.database;

public enum SQLConditions
{
	EQUALS,
	GREATER_THAN,
	LESS_THAN,
	NOT_EQUALS,
	;
}
