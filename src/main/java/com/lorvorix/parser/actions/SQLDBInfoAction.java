/*
 * Parses DBINFO, optionally followed by HELP; prepare then prints the database info or the help
 * text.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.List;

public class SQLDBInfoAction extends SQLBaseAction
{
	private static final String HELP_STRING =
			"Syntax: DBINFO\n" +
			"Prints info about the database.";
	
	private boolean isHelp = false;
	
	public SQLKeywords getTriggerToken()
	{
		return SQLKeywords.DBINFO;
	}

	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException
	{
		if(checkedGet(tokens).getKeyword() == SQLKeywords.DBINFO)
		{
			checkedRemove(tokens);
			
			// Unlike the other actions, DBINFO may be the whole input, so the list is checked
			// before peeking. Any other trailing token is left for the parser to reject.
			if(!tokens.isEmpty())
			{
				if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP)
				{
					checkedRemove(tokens);
					isHelp = true;
				}
			}
			return true;
		}
		return false;
	}

	public void prepare(SQLDatabase db)
	{
		if(isHelp)
			db.echo(HELP_STRING);
		else
			db.DBINFO();
		isHelp = false;
	}
	
	public String toString()
	{
		return "DBINFO";
	}
}
