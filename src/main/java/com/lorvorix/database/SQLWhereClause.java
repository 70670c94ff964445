package com.lorvorix.database;

/**
 * One condition of a WHERE clause: a column, an operator and the value to compare with.
 */
public class SQLWhereClause
{
	private String fieldName;
	private SQLConditions condition;
	private String value;
	
	public SQLWhereClause(String fieldName, SQLConditions condition, String value)
	{
		this.fieldName = fieldName;
		this.condition = condition;
		this.value = value;
	}
	
	/**
	 * INT and FLOAT columns compare as numbers, VARCHAR as text; a missing value matches nothing.
	 * A numeric rowValue and the clause's value must already be checked as numbers.
	 */
	public boolean matches(String rowValue, SQLDataTypes type)
	{
		if(rowValue == null)
			return false;
		
		int comparison;
		if(type == SQLDataTypes.VARCHAR)
			comparison = rowValue.compareTo(value);
		else
			comparison = Double.compare(Double.parseDouble(rowValue), Double.parseDouble(value));
		
		switch(condition)
		{
			case EQUALS:
				return comparison == 0;
			case GREATER_THAN:
				return comparison > 0;
			case LESS_THAN:
				return comparison < 0;
			default:
				return comparison != 0;
		}
	}
	
	public String getFieldName()
	{
		return fieldName;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public String toString()
	{
		return "WHERE " + fieldName + " " + condition + " " + value;
	}
}
