package com.lorvorix.database;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Runs the statements that the actions hand on, and reports every outcome, done or refused, as
 * lines through echo.
 */
public class SQLDatabase
{
	private Map<String, Table> tables = new TreeMap<String, Table>();
	
	/**
	 * A table's columns with their types, and its rows in column order; a missing value is null.
	 */
	private static class Table
	{
		private List<String> columnNames;
		private List<SQLDataTypes> columnTypes;
		private List<String[]> rows = new ArrayList<String[]>();
		
		private Table(List<String> columnNames, List<SQLDataTypes> columnTypes)
		{
			this.columnNames = columnNames;
			this.columnTypes = columnTypes;
		}
	}
	
	public void echo(String message)
	{
		System.out.println(message);
	}
	
	public void CREATE_TABLE(String name, List<String> columnNames, List<SQLDataTypes> columnTypes)
	{
		if(tables.containsKey(name))
		{
			echo("Table " + name + " already exists.");
			return;
		}
		
		Table table = new Table(columnNames, columnTypes);
		if(store(name, table, table.rows))
		{
			tables.put(name, table);
			echo("Table " + name + " created.");
		}
	}
	
	public void DROP(String name)
	{
		if(getTable(name) == null)
			return;
		
		tables.remove(name);
		echo("Table " + name + " dropped.");
	}
	
	/**
	 * Without a column list, the values are in the table's column order.
	 */
	public void INSERT(String name, List<String> columns, List<String> values)
	{
		Table table = getTable(name);
		if(table == null)
			return;
		
		if(columns == null)
			columns = table.columnNames;
		if(columns.size() != values.size())
		{
			echo("Table " + name + " takes " + columns.size() + " values here, not " + values.size() + ".");
			return;
		}
		
		int[] indexes = getColumns(name, table, columns, values);
		if(indexes == null)
			return;
		
		String[] row = new String[table.columnNames.size()];
		for(int i = 0; i < indexes.length; i++)
			row[indexes[i]] = values.get(i);
		
		List<String[]> rows = new ArrayList<String[]>(table.rows);
		rows.add(row);
		if(store(name, table, rows))
			echo("1 row inserted into " + name + ".");
	}
	
	/**
	 * Fields [*] stand for all columns.
	 */
	public void SELECT(List<String> fields, String name, SQLWhereClause whereClause)
	{
		Table table = getTable(name);
		if(table == null)
			return;
		
		if(fields.size() == 1 && fields.get(0).equals("*"))
			fields = table.columnNames;
		
		int[] indexes = getColumns(name, table, fields, null);
		if(indexes == null)
			return;
		
		Set<String[]> matches = getMatchingRows(name, table, whereClause);
		if(matches == null)
			return;
		
		echo(String.join(" | ", fields));
		for(String[] row : matches)
		{
			List<String> line = new ArrayList<String>();
			for(int index : indexes)
				line.add(row[index] == null ? "NULL" : row[index]);
			echo(String.join(" | ", line));
		}
	}
	
	public void UPDATE(String name, List<String> fields, List<String> values, SQLWhereClause whereClause)
	{
		Table table = getTable(name);
		if(table == null)
			return;
		
		int[] indexes = getColumns(name, table, fields, values);
		if(indexes == null)
			return;
		
		Set<String[]> matches = getMatchingRows(name, table, whereClause);
		if(matches == null)
			return;
		
		// Changed rows are copies, so the table keeps its rows when the change can't be stored.
		List<String[]> rows = new ArrayList<String[]>();
		for(String[] row : table.rows)
		{
			if(matches.contains(row))
			{
				row = row.clone();
				for(int i = 0; i < indexes.length; i++)
					row[indexes[i]] = values.get(i);
			}
			rows.add(row);
		}
		
		if(store(name, table, rows))
			echo(matches.size() + " row(s) updated in " + name + ".");
	}
	
	public void DELETE(String name, SQLWhereClause whereClause)
	{
		Table table = getTable(name);
		if(table == null)
			return;
		
		Set<String[]> matches = getMatchingRows(name, table, whereClause);
		if(matches == null)
			return;
		
		List<String[]> rows = new ArrayList<String[]>(table.rows);
		rows.removeAll(matches);
		if(store(name, table, rows))
			echo(matches.size() + " row(s) deleted from " + name + ".");
	}
	
	public void TRUNCATE(String name)
	{
		Table table = getTable(name);
		if(table != null && store(name, table, new ArrayList<String[]>()))
			echo("Table " + name + " truncated.");
	}
	
	public void DBINFO()
	{
		if(tables.isEmpty())
			echo("No tables.");
		
		for(Map.Entry<String, Table> entry : tables.entrySet())
		{
			Table table = entry.getValue();
			List<String> columns = new ArrayList<String>();
			for(int i = 0; i < table.columnNames.size(); i++)
				columns.add(table.columnNames.get(i) + " " + table.columnTypes.get(i));
			
			echo("Table " + entry.getKey() + " (" + String.join(", ", columns) + "): " + table.rows.size() + " row(s)");
		}
	}
	
	/**
	 * Returns null after saying that there is no such table.
	 */
	private Table getTable(String name)
	{
		Table table = tables.get(name);
		if(table == null)
			echo("No such table: " + name + ".");
		return table;
	}
	
	/**
	 * The index of each named column, or null after a refusal: an unknown column, or a value that
	 * is no number for a numeric column. values is null when there are none to check.
	 */
	private int[] getColumns(String name, Table table, List<String> fields, List<String> values)
	{
		int[] result = new int[fields.size()];
		for(int i = 0; i < fields.size(); i++)
		{
			result[i] = table.columnNames.indexOf(fields.get(i));
			if(result[i] < 0)
			{
				echo("Table " + name + " has no column " + fields.get(i) + ".");
				return null;
			}
			
			SQLDataTypes type = table.columnTypes.get(result[i]);
			if(values != null && !isValid(type, values.get(i)))
			{
				echo(values.get(i) + " is not a valid " + type + " for column " + fields.get(i) + ".");
				return null;
			}
		}
		return result;
	}
	
	private static boolean isValid(SQLDataTypes type, String value)
	{
		try
		{
			if(type == SQLDataTypes.INT)
				Integer.parseInt(value);
			else if(type == SQLDataTypes.FLOAT)
				Double.parseDouble(value);
			return true;
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}
	
	/**
	 * The rows that the clause picks, in table order (all of them without a clause), or null after
	 * a refusal. Rows are arrays, so the set holds them by identity.
	 */
	private Set<String[]> getMatchingRows(String name, Table table, SQLWhereClause whereClause)
	{
		int[] index = {0};
		if(whereClause != null)
			index = getColumns(name, table, List.of(whereClause.getFieldName()), List.of(whereClause.getValue()));
		if(index == null)
			return null;
		
		Set<String[]> result = new LinkedHashSet<String[]>();
		for(String[] row : table.rows)
		{
			if(whereClause == null || whereClause.matches(row[index[0]], table.columnTypes.get(index[0])))
				result.add(row);
		}
		return result;
	}
	
	/**
	 * Makes rows the table's rows; false after a refusal.
	 */
	private boolean store(String name, Table table, List<String[]> rows)
	{
		table.rows = rows;
		return true;
	}
}
