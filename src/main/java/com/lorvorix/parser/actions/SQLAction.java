package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.List;

public interface SQLAction
{
	/**
	 * Returns false when the first token isn't the trigger; on true, the statement's tokens have
	 * been removed.
	 */
	public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException;
	
	//all member variables should be in a valid state so we can perform the action by now.
	public void prepare(SQLDatabase db);
	
	/**
	 * The keyword that must open a statement for this action.
	 */
	public SQLKeywords getTriggerToken();
}
