/*
 * Parses INSERT INTO <table> [ ( columns ) ] VALUES ( values ), or INSERT HELP. It builds a table
 * name, an optional column list and a value list, which prepare passes to the database.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.List;

public class SQLInsertAction extends SQLBaseAction
{
	private static final String HELP_STRING =
			"Syntax: INSERT INTO <table_name> [(column1 [, column2, ...])] VALUES (value_1 [, value_2, ...])\n" +
			"Creates a record in the table with the given values." +
			"OR:\tINSERT INTO <table_name> VALUES (value_1 [, value_2, ...])";
	
	private String tableName;
	private List<String> columns;
	private List<String> values;
	private boolean isHelp = false;
	
	public SQLKeywords getTriggerToken()
	{
		return SQLKeywords.INSERT;
	}
	
	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException
	{
		// Reset on each build; null tells the database that no column list was given.
		columns = null;
		SQLToken token;
		if(checkedGet(tokens).getKeyword() == SQLKeywords.INSERT)
		{
			checkedRemove(tokens);
			
			if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP)
			{
				checkedRemove(tokens);
				isHelp = true;
				return true;
			}
			
			assertKeyword(checkedRemove(tokens), SQLKeywords.INTO);
			
			token = checkedRemove(tokens);
			assertLiteral(token);
			tableName = token.getLiteral();
			
			token = checkedRemove(tokens);
			// Guards the switch, because a literal here would have a null keyword, which an enum
			// switch cannot take.
			assertKeyword(token);
			switch(token.getKeyword())
			{
			case LEFT_PARENTHESIS:
				columns = parseCommaSeparatedValues(tokens);
				assertKeyword(checkedRemove(tokens), SQLKeywords.RIGHT_PARENTHESIS);
				assertKeyword(checkedRemove(tokens), SQLKeywords.VALUES);
			// Falls through from the case above, so after the column list and VALUES are consumed,
			// both forms continue at the "(" that opens the values. "INSERT INTO t (a, b) VALUES
			// (1, 2)" gives columns [a, b] and values [1, 2]. "INSERT INTO t VALUES (1)" leaves
			// columns null.
			case VALUES:
				break;
			default:
				throw new IllegalKeywordException("Invalid token found after table name: " + token, token.getPosition());
			}
			
			assertKeyword(checkedRemove(tokens), SQLKeywords.LEFT_PARENTHESIS);
			values = parseCommaSeparatedValues(tokens);
			assertKeyword(checkedRemove(tokens), SQLKeywords.RIGHT_PARENTHESIS);
			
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
			db.INSERT(this.tableName, this.columns, this.values);
		isHelp = false;
	}
	
	public String toString()
	{
		return "INSERT " + tableName + " " + columns + " " + values;
	}
}
