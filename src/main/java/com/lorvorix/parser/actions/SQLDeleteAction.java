/*
 * Parses DELETE FROM <table> with an optional WHERE clause, or DELETE HELP. Prepare passes the
 * table and clause to the database, or prints the help text.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.database.SQLWhereClause;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.List;

public class SQLDeleteAction extends SQLBaseAction
{		
	private static final String HELP_STRING = 
			"Syntax: DELETE FROM <table name> [WHERE <condition>]\n" +
			"Deletes all records following the given condition from the table.";
	
	private String tableName;
	private SQLWhereClause whereClause = null;
	private boolean isHelp = false;
	
	public SQLKeywords getTriggerToken()
	{
		return SQLKeywords.DELETE;
	}
	
	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException
	{
		SQLToken token;
		if(checkedGet(tokens).getKeyword() == SQLKeywords.DELETE)
		{
			checkedRemove(tokens);
			
			// HELP must come right after DELETE; a bare DELETE throws the end-of-input error.
			if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP)
			{
				checkedRemove(tokens);
				isHelp = true;
				return true;
			}
			
			assertKeyword(checkedRemove(tokens), SQLKeywords.FROM);
			
			token = checkedRemove(tokens);
			assertLiteral(token);
			tableName = token.getLiteral();
			
			// Reassigned on every build, so a clause from an earlier DELETE never carries over;
			// null means no WHERE was given.
			whereClause = parseWhereClause(tableName, tokens);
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
			db.DELETE(tableName, whereClause);
		// Cleared so that the reused instance runs the next DELETE normally.
		isHelp = false;
	}
	
	public String toString()
	{
		return "DELETE " + tableName + " " + whereClause;
	}
}
