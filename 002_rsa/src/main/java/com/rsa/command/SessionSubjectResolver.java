/*
 * Declares lookups that map a session id to a Subject, optionally for a given authentication type,
 * get and set an arbitrary note object per session, and a no-argument bindSessionToTransaction
 * call.
 */
package com.rsa.command;

import javax.security.auth.Subject;

/**
 * Resolves the subject and notes bound to a session id.
 */
public interface SessionSubjectResolver {
	public Subject getSubjectForSession(String sessionId) throws SessionNotFoundException, InvalidSessionException;
	public Subject getSubjectForSession(String sessionId,String authenticationType) throws SessionNotFoundException, InvalidSessionException;
	public Object getNoteForSession(String sessionId) throws InvalidSessionException;
	public void setNoteForSession(String sessionId, Object note) throws InvalidSessionException;
	public void bindSessionToTransaction();
 }
