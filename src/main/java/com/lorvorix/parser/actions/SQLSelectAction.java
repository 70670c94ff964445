/*
 * Parses SELECT * or SELECT f1, f2 ... FROM <table> with an optional WHERE clause, or SELECT HELP.
 * Prepare sends the field list, table and clause to the database.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.database.SQLWhereClause;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.ArrayList;
import java.util.List;

public class SQLSelectAction extends SQLBaseAction
{
	private static final String HELP_STRING =
			"Syntax: SELECT * | field [, field ...] FROM <table_name>\n" +
			"Queries the database table table_name for all or certain fields.";
	
	private List<String> fields = new ArrayList<String>();
	private String tableName;
	private SQLWhereClause whereClause = null;
	private boolean isHelp = false;
	
	public SQLKeywords getTriggerToken()
	{
		return SQLKeywords.SELECT;
	}
	
	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException
	{
		// A new list is made on each build, so fields from an earlier SELECT on this reused
		// instance do not carry over.
		fields = new ArrayList<String>();
		SQLToken token;
		if(checkedGet(tokens).getKeyword() == SQLKeywords.SELECT)
		{
			checkedRemove(tokens);
			
			if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP)
			{
				checkedRemove(tokens);
				isHelp = true;
				return true;
			}
			
			token = checkedGet(tokens);
			// A keyword straight after SELECT, as in "SELECT FROM t", is rejected here.
			assertLiteral(token);
			// The token is only peeked here. "*" is taken alone as the single field "*"; anything
			// else is parsed as a comma list. For that reason "SELECT *, a FROM t" fails at the
			// comma, which is not FROM.
			if(token.getLiteral().equals("*"))
				fields.add(checkedRemove(tokens).getLiteral());
			else
				fields = parseCommaSeparatedValues(tokens);
			
			assertKeyword(checkedRemove(tokens), SQLKeywords.FROM);
			
			token = checkedRemove(tokens);
			assertLiteral(token);
			tableName = token.getLiteral();
			
			// Any token after the table other than WHERE is left in the list and makes the parser
			// reject the command.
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
			db.SELECT(fields, tableName, whereClause);
		isHelp = false;
	}
	
	public String toString()
	{
		return "SELECT " + fields + " " + tableName + " " + whereClause;
	}
}
