package com.lorvorix.parser;

import java.util.ArrayList;
import java.util.List;

public class SQLTokenizer
{
	public List<SQLToken> tokenize(String input)
	{
		//surround commas and parentheses with spaces so they become separate tokens
		input = input.replaceAll("([,)(])(?! )", "$1 ");
		input = input.replaceAll("(?<! )([,)(])", " $1");
		
		int pos = 0;
		List<SQLToken> result = new ArrayList<SQLToken>();
		// Offsets count one space per token in the spaced-out text, e.g. "a(b" becomes "a ( b" at
		// 0, 2 and 4.
		for (String in : input.split(" +")) {
			// Leading spaces or a blank input give an empty piece, which is no token.
			if(!in.isEmpty())
				result.add(new SQLToken(in, pos));
			pos += in.length() + 1;
		}
		return result;
	}
}
