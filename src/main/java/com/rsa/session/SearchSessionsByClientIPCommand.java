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
 * api-search sessions by client IP command.
 * 
 */
public class SearchSessionsByClientIPCommand extends TargetableCommand {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -1256643977785029770L;

    /**
     * Client IP.
     */
    private String clientIP = null;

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
    public SearchSessionsByClientIPCommand() {
        super();
    }

    /**
     * Construct a command for searches sessions by client IP.
     * 
     * @param type1
     *            - The search type to use when matching the client IP
     * @param limit1
     *            - The maximum number of sessions to return
     * @param clientIP1
     *            - The client IP address
     */
    public SearchSessionsByClientIPCommand(final StringSearchType type1,
            final int limit1, final String clientIP1) {
        super();
        type = type1;
        // -1 requests a count of matching sessions instead of the sessions.
        limit = limit1;
        clientIP = clientIP1;
    }

    /**
     * Sets the client IP.
     * 
     * @param clientIP1
     *            - The IP of the session's client host.
     */
    public void setClientIP(final String clientIP1) {
        clientIP = clientIP1;
    }

    /**
     * Gets the client IP.
     * 
     * @return An IP addresses of the client host associated with this session
     */
    public String getClientIP() {
        return clientIP;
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
        // Clears the results too, so reuse cannot return sessions left from a previous search.
        type = null;
        limit = 0;
        clientIP = null;
        sessions = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Runs only with a type, a client IP and a limit of -1 or at least 1. A limit of 0, which
        // the default constructor and reset() both leave, and other negatives are rejected.
        if ((type == null) || ((limit != -1) && (limit <= 0))
                || (clientIP == null)) {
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
        // Limit is copied back too because a count-only search (-1) returns its result in limit.
        limit = ((SearchSessionsByClientIPCommand) tc).limit;
        sessions = ((SearchSessionsByClientIPCommand) tc).sessions;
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
            // The session manager is looked up on every run rather than held by the serializable
            // command.
            SessionManager sm = (SessionManager) ComponentUtils
                    .getBean("SessionManager");
            final Collection<Session> sessionsSet = sm.searchByClientIP(type,
                    limit, clientIP);
            // With -1 only the match count is stored in limit, for example 3, and sessions is left
            // unchanged.
            if (limit == -1) {
                limit = sessionsSet.size();
            } else {
                // Otherwise the matches become transfer objects and limit keeps the caller's
                // value.
                sessions = com.rsa.session.Converter.convert(sessionsSet);
            }
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }
}
