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
 * api-search sessions by user name command.
 * 
 */
public class SearchSessionsByUserCommand extends TargetableCommand {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 2007131775767695221L;

    /**
     * user name.
     */
    private String userName = null;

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
    public SearchSessionsByUserCommand() {
        super();
    }

    /**
     * Construct a command for searches sessions by user name.
     * 
     * @param type1
     *            - The search type to use when matching the user name
     * @param limit1
     *            - The maximum number of sessions to return
     * @param userName1
     *            - The user name
     */
    public SearchSessionsByUserCommand(final StringSearchType type1,
            final int limit1, final String userName1) {
        super();
        type = type1;
        // -1 requests a count of matching sessions rather than the sessions.
        limit = limit1;
        userName = userName1;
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
     * Sets the user name.
     * 
     * @param userName1
     *            - The user name
     */
    public void setUserName(final String userName1) {
        userName = userName1;
    }

    /**
     * Gets the user name.
     * 
     * @return The user name
     */
    public String getUserName() {
        return userName;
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
        type = null;
        limit = 0;
        // Clears the results as well, so a reused command does not keep old sessions.
        userName = null;
        sessions = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Runs only with a type, a user name and a limit of -1 or at least 1. A limit of 0, as
        // left by the default constructor or reset(), blocks execution.
        if ((type == null) || ((limit != -1) && (limit <= 0))
                || (userName == null)) {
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
        // Limit is copied back because a count-only search (-1) reports its result there.
        limit = ((SearchSessionsByUserCommand) tc).limit;
        sessions = ((SearchSessionsByUserCommand) tc).sessions;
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
            // The session manager is looked up on every run rather than kept in the serializable
            // command.
            SessionManager sm = (SessionManager) ComponentUtils
                    .getBean("SessionManager");
            final Collection<Session> sessionsSet = sm.searchByName(type, limit,
                    userName);
            // With -1 only the count is kept, for example 2 stored in limit, and sessions is not
            // set.
            if (limit == -1) {
                limit = sessionsSet.size();
            } else {
                // Otherwise the matching sessions are converted to transfer objects and limit is
                // left unchanged.
                sessions = com.rsa.session.Converter.convert(sessionsSet);
            }
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }
}
