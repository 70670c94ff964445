/*
 * Turns one input string into at most one parsed command. The tokenizer splits the string, then
 * each registered action in turn may claim the shared token list by matching its trigger keyword.
 * The first action to claim it wins. The same action instances are rebuilt on every parse, so they
 * keep state between calls.
 */
package com.lorvorix.parser;

import com.lorvorix.parser.actions.SQLAction;
import com.lorvorix.parser.actions.SQLCreateAction;
import com.lorvorix.parser.actions.SQLDBInfoAction;
import com.lorvorix.parser.actions.SQLDeleteAction;
import com.lorvorix.parser.actions.SQLDropAction;
import com.lorvorix.parser.actions.SQLInsertAction;
import com.lorvorix.parser.actions.SQLSelectAction;
import com.lorvorix.parser.actions.SQLTruncateAction;
import com.lorvorix.parser.actions.SQLUpdateAction;

import java.util.ArrayList;
import java.util.List;

public class SQLParser
{
	private SQLTokenizer tokenizer;
	private List<SQLAction> knownActions;
	
	public SQLParser()
	{
		tokenizer = new SQLTokenizer();
		knownActions = new ArrayList<SQLAction>();
		
		// The order here is the order in which parseTokens tries the actions. Each action checks
		// only its own distinct first keyword, so at most one can match.
		knownActions.add(new SQLCreateAction());
		knownActions.add(new SQLDropAction());
		knownActions.add(new SQLInsertAction());
		knownActions.add(new SQLSelectAction());
		knownActions.add(new SQLTruncateAction());
		knownActions.add(new SQLUpdateAction());
		knownActions.add(new SQLDeleteAction());
		knownActions.add(new SQLDBInfoAction());
	}
	
	public List<SQLAction> parse(String input) throws IllegalKeywordException
	{
		List<SQLToken> tokens = tokenizer.tokenize(input);
		return parseTokens(tokens, 0);
	}
	
	public List<SQLKeywords> getTriggerKeywords()
	{
		List<SQLKeywords> result = new ArrayList<SQLKeywords>();
		
		for (SQLAction action : knownActions)
			result.add(action.getTriggerToken());
		
		return result;
	}

	private List<SQLAction> parseTokens(List<SQLToken> tokens, int tokenPos) throws IllegalKeywordException
	{
		// Empty or all-space input yields no tokens, so the result is null rather than an empty
		// list.
		if(tokenPos >= tokens.size())
			return null;
		
		List<SQLAction> result = new ArrayList<SQLAction>();
		
		for (SQLAction action : knownActions)
		{	
			if(tokens.size() == 0)
				break;
			
			// A false return leaves the list untouched, because each action only peeks before
			// matching.
			if(!action.buildFromTokens(tokens))
				continue;
			
			result.add(action);
			// The matched action must use up the whole command; "DROP TABLE t x" leaves "x" and is
			// rejected at its position.
			if(!tokens.isEmpty()) 
				throw new IllegalKeywordException(tokens.get(0).toString(), tokens.get(0).getPosition());	
			break;	
		}
		
		// The list is empty when no action's trigger keyword starts the input.
		return result;
	}
}
