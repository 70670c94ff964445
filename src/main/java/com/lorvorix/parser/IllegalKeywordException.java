package com.lorvorix.parser;

/**
 * Thrown for a token that doesn't fit the statement, with the token's position in the input.
 */
public class IllegalKeywordException extends Exception
{
	private int position;
	
	public IllegalKeywordException(String message, int position)
	{
		super(message);
		this.position = position;
	}
	
	public int getPosition()
	{
		return position;
	}
}
