package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;

import java.util.Collection;

/**
 * api-search sessions by attribute command.
 * 
 */
public class SearchSessionsByAttributeCommand extends TargetableCommand {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -3236993769580944970L;

    /**
     * Attribute name.
     */
    private String attributeName = null;

    /**
     * Attribute value.
     */
    private String attributeValue = null;

    /**
     * String search type.
     */
    private StringSearchType type = null;

    /**
     * Sessions found by the search criteria.
     */
    private SessionDTO[] sessions = null;

    /**
     * Max number of sessions with the same conditions. -1 requests only the
     * number of matching sessions, which is then stored here.
     */
    private int limit = 0;

    /**
     * Parameterless Constructor.
     */
    public SearchSessionsByAttributeCommand() {
        super();
    }

    /**
     * Construct a command for searches sessions by attribute.
     * 
     * @param type1
     *            - The search type to use when matching attributes in
     *            sessions
     * @param maxResults
     *            - The maximum number of sessions to return
     * @param attribute
     *            - The attribute name
     * @param value
     *            - The attribute value
     */
    public SearchSessionsByAttributeCommand(final StringSearchType type1,
            final int maxResults, final String attribute, final String value) {
        super();
        // A limit of -1 asks only for the number of matches, not the sessions themselves.
        type = type1;
        limit = maxResults;
        attributeName = attribute;
        attributeValue = value;
    }

    /**
     * Sets the attribute name.
     * 
     * @param attribute
     *            - The name of the session attribute
     */
    public void setAttributeName(final String attribute) {
        attributeName = attribute;
    }

    /**
     * Gets the attribute name.
     * 
     * @return The name of the session attribute
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Sets the attribute value.
     * 
     * @param value
     *            - The value of the session attribute to search for.
     */
    public void setAttributeValue(final String value) {
        attributeValue = value;
    }

    /**
     * Gets the attribute value.
     * 
     * @return An attribute value
     */
    public String getAttributeValue() {
        return attributeValue;
    }

    /**
     * Sets the limit.
     * 
     * @param maxResults
     *            Defines the maximum number of sessions to return
     */
    public void setLimit(final int maxResults) {
        limit = maxResults;
    }

    /**
     * Gets the limit.
     * 
     * @return The limit on the number of search results.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the resultant sessions.
     * 
     * @param sessions1
     *            Set for List of sessions that may be matched.
     */
    public void setSessions(final SessionDTO[] sessions1) {
        sessions = sessions1;
    }

    /**
     * Gets the sessions.
     * 
     * @return The sessions matching the search criteria
     */
    public SessionDTO[] getSessions() {
        return sessions;
    }

    /**
     * Sets the search type.
     * 
     * @param type1
     *            - The search type
     */
    public void setType(final StringSearchType type1) {
        type = type1;
    }

    /**
     * Gets the search type.
     * 
     * @return The search type
     */
    public StringSearchType getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidArgumentException
     *             - If the search arguments are invalid.
     * @throws CommandException
     *             - If the command fails.
     * @throws SystemException
     *             - If a system error occurs.
     */
    @Override
    public void execute() throws InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     * 
     * @throws InvalidArgumentException
     *             - If the search arguments are invalid.
     * @throws CommandException
     *             - If the command fails.
     * @throws SystemException
     *             - If a system error occurs.
     */
    @Override
    public void execute(final CommandTarget cmdTarget)
            throws InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Clears the results as well as the inputs, so a reused command does not show sessions
        // from an earlier run.
        type = null;
        limit = 0;
        attributeName = null;
        attributeValue = null;
        sessions = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Runs only with a type, the lookup fields and a limit of -1 or at least 1. A limit of 0,
        // which the default constructor and reset() both leave, and any other negative limit are
        // rejected.
        if ((type == null) || ((limit != -1) && (limit <= 0))
                || (attributeName == null) || (attributeValue == null)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected byte getCmdCategory() {
        return 65;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // Limit is copied back along with the sessions because a count-only search (-1) returns
        // its result in limit, not in sessions.
        limit = ((SearchSessionsByAttributeCommand) tc).limit;
        sessions = ((SearchSessionsByAttributeCommand) tc).sessions;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        try {
            // The session manager is looked up on every run, so nothing from the registry is held
            // in the serialized command.
            SessionManager sm = (SessionManager) ComponentUtils
                    .getBean("SessionManager");
            // The limit goes to the manager unchanged, so -1 reaches the search itself as well as
            // choosing the branch below.
            final Collection<Session> sessionsSet = sm
                    .searchByAttributeValue(type, limit, attributeName,
                            attributeValue);
            // With -1 the caller gets only a count: limit becomes the number of matches (for
            // example 7) and sessions stays as it was, null after reset().
            if (limit == -1) {
                limit = sessionsSet.size();
            } else {
                // Otherwise the matches are converted to transfer objects, and limit keeps the
                // value the caller passed.
                sessions = com.rsa.session.Converter.convert(sessionsSet);
            }
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }
}
