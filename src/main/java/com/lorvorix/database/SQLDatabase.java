package com.lorvorix.database;

import com.lorvorix.encoder.EncodingException;
import com.lorvorix.encoder.HuffmanCoder;
import com.lorvorix.encoder.HuffmanNode;
import com.lorvorix.encoder.SerializedTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Runs the statements that the actions hand on, and reports every outcome, done or refused, as
 * lines through echo. Each table lives in its directory as the file <name>.tbl: the table's bytes
 * (see toBytes), Huffman-coded and bundled with their tree.
 */
public class SQLDatabase
{
	private Path directory;
	private Map<String, Table> tables = new TreeMap<String, Table>();
	
	/**
	 * A table's columns with their types, and its rows in column order; a missing value is null.
	 * tree is null until the table is first stored, and only grows after that.
	 */
	private static class Table
	{
		private List<String> columnNames;
		private List<SQLDataTypes> columnTypes;
		private List<String[]> rows = new ArrayList<String[]>();
		private HuffmanNode tree;
		private int storedSize;
		
		private Table(List<String> columnNames, List<SQLDataTypes> columnTypes)
		{
			this.columnNames = columnNames;
			this.columnTypes = columnTypes;
		}
	}
	
	/**
	 * Creates the directory when it is missing and loads every table file in it.
	 */
	public SQLDatabase(String directory)
	{
		this.directory = Paths.get(directory);
		try
		{
			Files.createDirectories(this.directory);
			try(DirectoryStream<Path> files = Files.newDirectoryStream(this.directory, "*.tbl"))
			{
				for(Path file : files)
					load(file);
			}
		}
		catch(IOException e)
		{
			echo("Could not read the data directory " + directory + ": " + e);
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
		
		try
		{
			Files.deleteIfExists(directory.resolve(name + ".tbl"));
			tables.remove(name);
			echo("Table " + name + " dropped.");
		}
		catch(IOException e)
		{
			echo("Could not drop table " + name + ": " + e);
		}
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
		echo("Data directory: " + directory.toAbsolutePath());
		if(tables.isEmpty())
			echo("No tables.");
		
		for(Map.Entry<String, Table> entry : tables.entrySet())
		{
			Table table = entry.getValue();
			List<String> columns = new ArrayList<String>();
			for(int i = 0; i < table.columnNames.size(); i++)
				columns.add(table.columnNames.get(i) + " " + table.columnTypes.get(i));
			
			echo("Table " + entry.getKey() + " (" + String.join(", ", columns) + "): " + table.rows.size() + " row(s), " + table.storedSize + " bytes stored");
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
	 * Writes the table's file with rows, then makes them the table's rows; false after a refusal.
	 */
	private boolean store(String name, Table table, List<String[]> rows)
	{
		try
		{
			byte[] bytes = toBytes(table.columnNames, table.columnTypes, rows);
			// updateTree re-codes the old tree in place, so the table keeps the new one even when
			// the write fails.
			table.tree = table.tree == null ? HuffmanCoder.constructTree(bytes) : HuffmanCoder.updateTree(bytes, table.tree);
			byte[] file = SerializedTree.makeBundledTreeAndData(HuffmanCoder.serializeTree(table.tree), HuffmanCoder.encodeBytes(bytes, table.tree));
			Files.write(directory.resolve(name + ".tbl"), file);
			table.rows = rows;
			table.storedSize = file.length;
			return true;
		}
		catch(IOException | EncodingException e)
		{
			echo("Could not store table " + name + ": " + e);
			return false;
		}
	}
	
	private void load(Path file)
	{
		String name = file.getFileName().toString().replaceFirst("\\.tbl$", "");
		try
		{
			byte[] bytes = Files.readAllBytes(file);
			HuffmanNode tree = HuffmanCoder.deserializeTree(SerializedTree.getBundledSerializedTree(bytes));
			Table table = fromBytes(HuffmanCoder.decodeBytes(SerializedTree.getBundledData(bytes), tree));
			table.tree = tree;
			table.storedSize = bytes.length;
			tables.put(name, table);
		}
		catch(IOException | EncodingException e)
		{
			echo("Could not load table " + name + ": " + e);
		}
	}
	
	/**
	 * The column count, each column's name and type, the row count, then each value, preceded by
	 * whether it is there.
	 */
	private static byte[] toBytes(List<String> columnNames, List<SQLDataTypes> columnTypes, List<String[]> rows) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		
		out.writeInt(columnNames.size());
		for(int i = 0; i < columnNames.size(); i++)
		{
			out.writeUTF(columnNames.get(i));
			out.writeUTF(columnTypes.get(i).name());
		}
		
		out.writeInt(rows.size());
		for(String[] row : rows)
		{
			for(String value : row)
			{
				out.writeBoolean(value != null);
				if(value != null)
					out.writeUTF(value);
			}
		}
		return bytes.toByteArray();
	}
	
	private static Table fromBytes(byte[] bytes) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		Table table = new Table(new ArrayList<String>(), new ArrayList<SQLDataTypes>());
		
		int columnCount = in.readInt();
		for(int i = 0; i < columnCount; i++)
		{
			table.columnNames.add(in.readUTF());
			table.columnTypes.add(SQLDataTypes.valueOf(in.readUTF()));
		}
		
		int rowCount = in.readInt();
		for(int i = 0; i < rowCount; i++)
		{
			String[] row = new String[columnCount];
			for(int j = 0; j < columnCount; j++)
				row[j] = in.readBoolean() ? in.readUTF() : null;
			table.rows.add(row);
		}
		return table;
	}
}
