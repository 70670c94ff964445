/*
 * Parses DROP TABLE <name>, or DROP HELP; prepare then drops that table or prints the help text.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.List;

public class SQLDropAction extends SQLBaseAction
{
	private static final String HELP_STRING =
			"Syntax: DROP TABLE <table_name>\n" +
			"Deletes the table with the given name";
	
	private String tableName;
	private boolean isHelp = false;
	
	public SQLKeywords getTriggerToken()
	{
		return SQLKeywords.DROP;
	}
	
	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException
	{
		SQLToken token;
		if(checkedGet(tokens).getKeyword() == SQLKeywords.DROP)
		{	
			checkedRemove(tokens);
			
			// Peeks at the word after DROP; a bare DROP throws the end-of-input error here.
			if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP)
			{
				checkedRemove(tokens);
				isHelp = true;
				return true;
			}
			
			// Any token other than TABLE is rejected with its own text; "DROP t" reports "t".
			assertKeyword(checkedRemove(tokens), SQLKeywords.TABLE);
			
			token = checkedRemove(tokens);
			assertLiteral(token);
			tableName = token.getLiteral();
			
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
			db.DROP(tableName);
		// Reset so that a later DROP on this reused instance is not treated as help.
		isHelp = false;
	}
	
	public String toString()
	{
		return "DROP " + tableName;
	}
}
