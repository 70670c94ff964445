/*
 * Parses an UPDATE statement into a table name, index-aligned lists of columns and values, and a
 * where clause, then applies it. buildFromTokens must run first; prepare then either prints the
 * help text or hands that state to the database's UPDATE call, and clears the help flag so the
 * instance can be reused.
 */
package com.lorvorix.parser.actions;

import com.lorvorix.database.SQLDatabase;
import com.lorvorix.database.SQLWhereClause;
import com.lorvorix.parser.IllegalKeywordException;
import com.lorvorix.parser.SQLKeywords;
import com.lorvorix.parser.SQLToken;

import java.util.ArrayList;
import java.util.List;

public class SQLUpdateAction extends SQLBaseAction {

    private static final String HELP_STRING = "Syntax: UPDATE <table name> SET <column 1> = <value 1>, <column 2> = <value 2>, ... [WHERE <condition>]\nUpdates all rows in the table that match the given condition with the new values for the specified columns.";

    private String tableName;
    private List<String> fields = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private SQLWhereClause whereClause = null;
    private boolean isHelp = false;

    @Override
    public SQLKeywords getTriggerToken() {
        return SQLKeywords.UPDATE;
    }

    @Override
    public boolean buildFromTokens(List<SQLToken> tokens) throws IllegalKeywordException {
        // New lists on each parse stop a reused instance from carrying over columns from an
        // earlier statement.
        fields = new ArrayList<>();
        values = new ArrayList<>();
        SQLToken token;
        // Only peeks, so a statement that does not start with UPDATE is left intact and false is
        // returned.
        if(checkedGet(tokens).getKeyword() == SQLKeywords.UPDATE) {
            checkedRemove(tokens); // remove UPDATE
            if(checkedGet(tokens).getKeyword() == SQLKeywords.HELP) {
                checkedRemove(tokens);
                isHelp = true;
                return true;
            }
            token = checkedRemove(tokens);
            assertLiteral(token);
            tableName = token.getLiteral();

            // SET is only checked here. The first loop pass removes it, and each later pass
            // removes a comma instead.
            assertKeyword(checkedGet(tokens), SQLKeywords.SET);

            SQLToken next;

            // For "UPDATE t SET a = 1, b = 2", fields ends as [a, b] and values as [1, 2].
            do {
                checkedRemove(tokens); // consume SET or the separating comma
                token = checkedRemove(tokens);
                assertLiteral(token);
                fields.add(token.getLiteral());

                token = checkedRemove(tokens);
                assertLiteral(token);
                // The equals sign arrives as a literal token, so it is matched by string
                // comparison.
                if (!token.getLiteral().equals("="))
                    throw new IllegalKeywordException(token.getLiteral(), token.getPosition());
                token = checkedRemove(tokens);
                assertLiteral(token);
                values.add(token.getLiteral());

                // An assignment at the very end of the statement ends the loop here, before any
                // where clause.
                if (tokens.isEmpty()) {
                    break;
                }
                next = checkedGet(tokens);
            } while (next.getKeyword() == SQLKeywords.COMMA);

            whereClause = parseWhereClause(tableName, tokens);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void prepare(SQLDatabase db) {
        if(isHelp) {
            db.echo(HELP_STRING);
        } else {
            db.UPDATE(tableName, fields, values, whereClause);
        }

        isHelp = false;
    }

    @Override
    public String toString() {
        return "UPDATE " + tableName + " " + fields + " " + values + " " + whereClause;
    }
}
