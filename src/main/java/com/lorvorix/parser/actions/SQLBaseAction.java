/*
 * Token-stream helpers for the command parsers. They read from the front of a mutable token list,
 * either peeking or consuming it, so callers see the list advance. On bad input they throw
 * IllegalKeywordException with the character position of the offending token.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLConditions;
import com.lorvorix.database.SQLWhereClause;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.ArrayList;
import java.util.List;

public abstract class SQLBaseAction implements SQLAction
{
	/**
	 * The last token peeked by checkedGet on this instance; it is used to place the end-of-input
	 * error just past it.
	 */
	private SQLToken lastToken;
	
	//checkedGet - returns the first token without removing it,
	//or throws if there are no tokens left.
	public SQLToken checkedGet(List<SQLToken> tokens) throws IllegalKeywordException
	{
		if(!tokens.isEmpty())
		{
			lastToken = tokens.get(0);
			return lastToken;
		}
		else
		{
			// The error is placed right after the last token's final character. For example, the
			// literal "users" at position 12 reports position 17.
			if(lastToken.isLiteral())
				throw new IllegalKeywordException("Unexpected end of tokens.", lastToken.getPosition() + lastToken.getLiteral().length());
			// A comma or parenthesis is one character, whatever its keyword's name.
			else if(!SQLKeywords.NORMAL_KEYWORDS.contains(lastToken.getKeyword()))
				throw new IllegalKeywordException("Unexpected end of tokens.", lastToken.getPosition() + 1);
			else
				throw new IllegalKeywordException("Unexpected end of tokens.", lastToken.getPosition() + lastToken.getKeyword().toString().length());
		}
	}
	
	//checkedRemove - removes from a list of tokens, but throws if there are no tokens left.
	public SQLToken checkedRemove(List<SQLToken> tokens) throws IllegalKeywordException
	{
		SQLToken result = checkedGet(tokens);
		tokens.remove(0);
		return result;
	}
	
	/**
	 * Handles an optional trailing clause of the form WHERE <field> <op> <value>. If the list is
	 * empty or its head is not WHERE, nothing is consumed and null is returned, so any leftover
	 * token is left for the parser to reject.
	 */
	public SQLWhereClause parseWhereClause(String tableName, List<SQLToken> tokens) throws IllegalKeywordException
	{
		SQLToken token;
		if(tokens.isEmpty())
			return null;
		
		token = checkedGet(tokens);
		if(!token.isLiteral())
		{
			if(token.getKeyword() == SQLKeywords.WHERE)
			{
				checkedRemove(tokens);
				token = checkedRemove(tokens);
				assertLiteral(token);
				String field_name = token.getLiteral();
				
				token = checkedRemove(tokens);
				assertLiteral(token);
				
				SQLConditions condition;
				// The operator must be its own space-separated token, because the tokenizer splits
				// only on spaces, commas and parentheses. Written as "age>5", it would arrive as a
				// single literal field name.
				switch(token.getLiteral())
				{	
					case "=":
						condition =  SQLConditions.EQUALS;
						break;
					case ">":
						condition =  SQLConditions.GREATER_THAN;
						break;
					case "<":
						condition =  SQLConditions.LESS_THAN;
						break;
					case "!=":
						condition =  SQLConditions.NOT_EQUALS;
						break;
					default:
						throw new IllegalKeywordException(token.toString(), token.getPosition());
				}
				
				token = checkedRemove(tokens);
				assertLiteral(token);
				String cmp_value = token.getLiteral();
				return new SQLWhereClause(field_name, condition, cmp_value);
			}
		}
		return null;
	}
	
	/**
	 * Reads one or more literals separated by COMMA tokens; for example, "a , b )" gives [a, b]
	 * and leaves ")" at the head. Some token must follow the last value, or checkedGet throws the
	 * end-of-input error.
	 */
	public List<String> parseCommaSeparatedValues(List<SQLToken> tokens) throws IllegalKeywordException
	{
		List<String> result = new ArrayList<String>();
		
		SQLToken token, last;
		do
		{
			token = checkedRemove(tokens);
			assertLiteral(token);
			
			result.add(token.getLiteral());
			
			last = checkedGet(tokens);
			if(last.getKeyword() == SQLKeywords.COMMA)
				checkedRemove(tokens);
		}
		while(last.getKeyword() == SQLKeywords.COMMA);
		
		return result;
	}
	
	/**
	 * Any keyword passes here, including COMMA and the parentheses; a literal is reported by its
	 * own text.
	 */
	public void assertKeyword(SQLToken token) throws IllegalKeywordException
	{
		if(token.getKeyword() == null)
		{
			if(token.getLiteral() != null)
				throw new IllegalKeywordException(token.getLiteral(), token.getPosition());
			else
				throw new IllegalKeywordException("null", token.getPosition());
		}
	}
	
	/**
	 * The error names the token actually found, not the expected keyword.
	 */
	public void assertKeyword(SQLToken token, SQLKeywords keyword) throws IllegalKeywordException
	{
		if(token.getKeyword() != keyword)
		{
			if(token.getKeyword() != null)
				throw new IllegalKeywordException(token.getKeyword().toString(), token.getPosition());
			else if(token.getLiteral() != null)
				throw new IllegalKeywordException(token.getLiteral(), token.getPosition());
			else
				throw new IllegalKeywordException("null", token.getPosition());
		}
	}
	
	/**
	 * Literals include operators, numbers and "*", since none of these are keywords.
	 */
	public void assertLiteral(SQLToken token) throws IllegalKeywordException
	{
		if(token.getKeyword() != null)
			throw new IllegalKeywordException(token.getKeyword().toString(), token.getPosition());
		
		if(token.getLiteral() == null)
			throw new IllegalKeywordException("null", token.getPosition());
	}
}
