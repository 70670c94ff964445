package com.lorvorix;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLParser;
import com.lorvorix.parser.SQLToken;
import com.lorvorix.parser.actions.SQLAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The shell: reads one statement a line from standard input until EXIT or the end of input. The
 * first argument is the data directory, data when there is none.
 */
public class Main
{
	public static void main(String[] args) throws IOException
	{
		SQLDatabase db = new SQLDatabase(args.length > 0 ? args[0] : "data");
		SQLParser parser = new SQLParser();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		
		String line;
		while((line = in.readLine()) != null)
		{
			try
			{
				List<SQLAction> actions = parser.parse(line);
				if(actions == null)
					continue;
				
				// EXIT and HELP open no action, so the shell takes them here.
				if(actions.isEmpty())
				{
					SQLKeywords keyword = new SQLToken(line.trim(), 0).getKeyword();
					if(keyword == SQLKeywords.EXIT)
						break;
					else if(keyword == SQLKeywords.HELP)
						db.echo("Statements: " + parser.getTriggerKeywords() + "\n<statement> HELP shows a statement's syntax; EXIT ends the shell.");
					else
						db.echo("Unknown command: " + line.trim());
				}
				
				for(SQLAction action : actions)
					action.prepare(db);
			}
			catch(IllegalKeywordException e)
			{
				db.echo("Error at position " + e.getPosition() + ": '" + e.getMessage() + "'");
			}
		}
	}
}
