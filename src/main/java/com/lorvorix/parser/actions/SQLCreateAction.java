/*
 * Parses CREATE TABLE <name> ( <column> <type> [, ...] ), or CREATE HELP. It builds a table name
 * plus parallel lists of column names and types, which prepare hands to the database; in the HELP
 * form prepare prints the help text instead.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDataTypes;
import com.lorvorix.database.SQLDatabase;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.ArrayList;
import java.util.List;

public class SQLCreateAction extends SQLBaseAction
{
	private static final String HELP_STRING =
		"Syntax: CREATE TABLE <table name> (column_name_1 column_type_1 [, column_name_2 column_type_2 ...])\n" +
		"Creates a table with the given name, column names, and column data types.";
	
	private String tableName;
	private List<String> columnNames = new ArrayList<String>();
	private List<SQLDataTypes> columnTypes = new ArrayList<SQLDataTypes>();
	/**
	 * Set only by the HELP form and cleared in prepare, so this reused instance does not print
	 * help for a later command.
	 */
	private boolean isHelp = false;
	
	public SQLKeywords getTriggerToken()
	{
		return SQLKeywords.CREATE;
	}
	
	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException
	{
		// Fresh lists are made on each build because the same instance parses every CREATE;
		// otherwise it would append to the previous table's columns.
		columnNames = new ArrayList<String>();
		columnTypes = new ArrayList<SQLDataTypes>();
		
		SQLToken token, next;
		if(checkedGet(tokens).getKeyword() == SQLKeywords.CREATE)
		{
			checkedRemove(tokens);
			
			// HELP must directly follow CREATE; a bare CREATE throws the end-of-input error here.
			if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP)
			{
				checkedRemove(tokens);
				isHelp = true;
				return true;
			}
			
			assertKeyword(checkedRemove(tokens), SQLKeywords.TABLE);
			
			token = checkedRemove(tokens);
			assertLiteral(token);
			this.tableName = token.getLiteral();
			
			assertKeyword(checkedRemove(tokens), SQLKeywords.LEFT_PARENTHESIS);
			
			do
			{
				token = checkedRemove(tokens);
				assertLiteral(token);
				columnNames.add(token.getLiteral());
				
				token = checkedRemove(tokens);
				assertLiteral(token);
				try
				{
					// Type names match SQLDataTypes constants case-insensitively.
					columnTypes.add(SQLDataTypes.valueOf(token.getLiteral().toUpperCase()));
				} 
				catch(IllegalArgumentException e)
				{
					throw new IllegalKeywordException(token.getLiteral() + "': 'Invalid SQL data type.", token.getPosition());
				}
				
				// A comma continues the loop, and any other keyword ends it and must be ")". A
				// missing comma, as in "(a <type> b <type>)", fails here on the literal "b".
				next = checkedRemove(tokens);
				assertKeyword(next);
			} while(next.getKeyword() == SQLKeywords.COMMA);
			
			assertKeyword(next, SQLKeywords.RIGHT_PARENTHESIS);
			
			return true;
		}
		else
			return false;
	}
	
	public void prepare(SQLDatabase db)
	{
		if(isHelp)
			db.echo(HELP_STRING);
		else
			db.CREATE_TABLE(this.tableName, this.columnNames, this.columnTypes);
		isHelp = false;
	}
	
	public String toString()
	{
		return "CREATE " + tableName + " " + columnNames + " " + columnTypes;
	}
}
