package com.rsa.command;

import javax.security.auth.Subject;

/**
 * Resolves the subject for a session.
 */
public interface SessionSubjectResolver
{
    /**
     * @param sessionId
     * @return a subject that represents this session
     * @throws SessionNotFoundException if the session is not known
     * @throws InvalidSessionException 
     */
    Subject getSubjectForSession(String sessionId) throws SessionNotFoundException, InvalidSessionException;

    /**
     * Same as the one-argument form, with an extra data bag passed to the resolver.
     */
    Subject getSubjectForSession(String sessionId, String dataBag) throws SessionNotFoundException,
            InvalidSessionException;

    /**
     * Binds the current session to the current transaction.
     */
    void bindSessionToTransaction();

}
