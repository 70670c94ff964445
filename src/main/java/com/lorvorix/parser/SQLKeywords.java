package com.lorvorix.parser;

import java.util.EnumSet;

/**
 * Parentheses and comma are left out of NORMAL_KEYWORDS, so typing their names as words gives a
 * literal.
 */
public enum SQLKeywords
{
	CREATE,
	UPDATE,
	DELETE,
	TRUNCATE,
	SET,
	DROP,
	INSERT,
	INTO,
	VALUES,
	EXIT,
	TABLE,
	LEFT_PARENTHESIS,
	RIGHT_PARENTHESIS,
	COMMA,
	WHERE,
	SELECT,
	FROM,
	HELP,
	DBINFO,
	;
	
	//this allows the parser to allow all keywords in all checks except for these,
	//	that have their own validation functions.
	public static final EnumSet<SQLKeywords> NORMAL_KEYWORDS;
	
	static
	{
		NORMAL_KEYWORDS = EnumSet.allOf(SQLKeywords.class);
		NORMAL_KEYWORDS.remove(LEFT_PARENTHESIS);
		NORMAL_KEYWORDS.remove(RIGHT_PARENTHESIS);
		NORMAL_KEYWORDS.remove(COMMA);
	}
}
