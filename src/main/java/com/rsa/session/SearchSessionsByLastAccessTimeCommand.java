package com.rsa.session;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DateSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;

import java.util.Collection;

/**
 * api-search sessions by last access time command.
 * 
 */
public class SearchSessionsByLastAccessTimeCommand extends TargetableCommand {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = -5358444611640261911L;

    /**
     * Date search type.
     */
    private DateSearchType type = null;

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
     * Date value.
     */
    private long time = 0L;

    /**
     * Parameterless Constructor.
     */
    public SearchSessionsByLastAccessTimeCommand() {
        super();
    }

    /**
     * Construct a command for searches sessions by last access time.
     * 
     * @param type1
     *            - The search type to use when matching the last access time
     * @param limit1
     *            - The maximum number of sessions to return
     * @param time1
     *            - Date value
     */
    public SearchSessionsByLastAccessTimeCommand(final DateSearchType type1,
            final int limit1, final long time1) {
        super();
        type = type1;
        // A limit of -1 asks for a count of matches only.
        limit = limit1;
        time = time1;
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
     * Sets the time.
     * 
     * @param time1
     *            - The timestamp in milliseconds since January 1, 1970 (the
     *            same value returned by System.currentTimeMillis());
     */
    public void setTime(final long time1) {
        time = time1;
    }

    /**
     * Gets the time.
     * 
     * @return The utc time
     */
    public long getTime() {
        return time;
    }

    /**
     * Sets the search type.
     * 
     * @param type1
     *            - The search type
     */
    public void setType(final DateSearchType type1) {
        type = type1;
    }

    /**
     * Gets the search type.
     * 
     * @return The search type
     */
    public DateSearchType getType() {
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
        type = null;
        limit = 0;
        // 0 is the unset marker that isReadyToCallExecute() rejects.
        time = 0L;
        sessions = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // A time of 0 counts as unset and blocks execution. The limit must be -1 or at least 1,
        // and the 0 left by the default constructor is rejected.
        if ((type == null) || ((limit != -1) && (limit <= 0)) || (time == 0L)) {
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
        // Limit is copied back because a count-only run (-1) returns its answer there.
        limit = ((SearchSessionsByLastAccessTimeCommand) tc).limit;
        sessions = ((SearchSessionsByLastAccessTimeCommand) tc).sessions;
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
            // The session manager is fetched per run, not stored in the serialized command.
            SessionManager sm = (SessionManager) ComponentUtils
                    .getBean("SessionManager");
            final Collection<Session> sessionsSet = sm.searchByLastAccessTime(
                    type, limit, time);
            // Count-only mode: limit becomes the number of matches, for example 4, and sessions is
            // not filled.
            if (limit == -1) {
                limit = sessionsSet.size();
            } else {
                // Otherwise limit keeps the caller's value and the matches are converted for
                // return.
                sessions = com.rsa.session.Converter.convert(sessionsSet);
            }
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }
}
