package com.lorvorix.parser;

public class SQLToken
{
	/*
	 * A token can be either:
	 * 	-A keyword
	 * 	-A literal
	 * When the token represents a keyword, keyword will be non-null, otherwise it will be null.
	 * When the token represents a literal, literal will be non-null, otherwise it will be null.
	 * This class doesn't hold null-pointer checks, so please perform canonical checks everywhere else.
	 * */
	
	private SQLKeywords keyword;
	private String literal;
	private int pos;
	
	public SQLToken(String item, int position)
	{
		pos = position;
		// Only the bare symbols become punctuation keywords; other text is upper-cased and tried
		// as a keyword name, so "select" becomes SELECT.
		switch(item)
		{
			case "(":
				keyword = SQLKeywords.LEFT_PARENTHESIS;
				literal = null;
				break;
				
			case ")":
				keyword = SQLKeywords.RIGHT_PARENTHESIS;
				literal = null;
				break;
				
			case ",":
				keyword = SQLKeywords.COMMA;
				literal = null;
				break;
				
			default:
				try
				{
					SQLKeywords input_keyword = SQLKeywords.valueOf(item.toUpperCase());
					// Names like COMMA typed as words stay literals holding the original text.
					if(SQLKeywords.NORMAL_KEYWORDS.contains(input_keyword))
					{
						keyword = input_keyword;
						literal = null;
					}
					else
					{
						keyword = null;
						literal = item;
					}
				}
				catch(IllegalArgumentException e)
				{
					// Any text that is no keyword name, such as a table name or "=", becomes a
					// literal with its case kept.
					keyword = null;
					literal = item;
				}
		}
	}
	
	/**
	 * The constructor always sets exactly one of keyword and literal.
	 */
	public boolean isLiteral()
	{
		return keyword == null && literal != null;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if(keyword != null)
		{
			sb.append("TOKEN ");
			sb.append(keyword.toString());
		}
		else if(literal != null)
		{
			sb.append("LITERAL: ");
			sb.append(literal);
		}
		else
			sb.append("null");
		
		sb.append("@");
		sb.append(pos);
		
		return sb.toString();
	}
	
	public String getLiteral()
	{
		return literal;
	}
	
	public SQLKeywords getKeyword()
	{
		return keyword;
	}
	
	public int getPosition()
	{
		return pos;
	}
}
