package com.rsa.ims.admin.impl;

import com.rsa.command.InvalidSessionException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.session.Session;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.security.auth.Subject;

/**
 * Paged (iterative) searches of the administration beans. A paged search finds all its results on
 * its first page and hands them out page by page. Its {@link SearchContext} is kept as a note of
 * the caller's session under the given name, so one paged search of each kind runs at a time in
 * a login session, until it is ended.
 */
final class PagedSearches<T> {

    /**
     * The search of a paged search.
     */
    interface Query<T> {
        T[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
    }

    /**
     * Name of the session note that holds this instance's SearchContext. Instances with different
     * names keep separate notes, so each can run its own paged search in the same session.
     */
    private final String noteName;

    /** Results not yet handed out, for each paged search in progress */
    private final Map<SearchContext, Iterator<T>> remaining = new WeakHashMap<SearchContext, Iterator<T>>();

    PagedSearches(String noteName) {
        this.noteName = noteName;
    }

    /**
     * Gives the next page of the search whose context the session holds, starting it on the first
     * call.
     */
    T[] nextPage(String searchContextId, int pageSize, T[] emptyPage, Query<T> query)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException {
        if (searchContextId == null || searchContextId.trim().equals("")) {
            throw new InvalidArgumentException("The search context id is not valid", "INVALID_SEARCH_CONTEXT_ID");
        }
        // A session with no note starts a new search under the given id. A note with a different
        // id means another paged search on this note is still open, and the call is refused rather
        // than replacing it.
        SearchContext sc = getSearchContext();
        if (sc == null) {
            sc = new SearchContext(searchContextId);
        } else if (!searchContextId.equals(sc.getSearchContextId())) {
            throw new IterativeSearchException("Another iterative search is in progress. Only a single iterative search can be run at "
                    + "a time in a login session.", "ITERATIVE_SEARCH_IN_PROGRESS");
        }
        T[] page = nextPage(sc, pageSize, emptyPage, query);
        // The note is written only after the page is built. If the query throws, no context is
        // stored, and the next call starts a fresh search.
        setSearchContext(sc);
        return page;
    }

    /**
     * Gives the next page of the search of the given context.
     */
    T[] nextPage(SearchContext sc, int pageSize, T[] emptyPage, Query<T> query)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Once the last page has gone out, every later call returns emptyPage without running the
        // query again.
        if (!sc.isHasMore()) {
            return emptyPage;
        }
        Iterator<T> rest;
        synchronized (this.remaining) {
            rest = this.remaining.get(sc);
        }
        if (rest == null) {
            // The query runs once per context. All its results are held in memory and handed out
            // from this iterator. It must return an array: an empty one gives one empty page and
            // ends the search.
            rest = Arrays.asList(query.run()).iterator();
            synchronized (this.remaining) {
                this.remaining.put(sc, rest);
            }
        }
        List<T> page = new ArrayList<T>();
        // For example, 250 results with a pageSize of 100 give pages of 100, 100 and 50. hasMore
        // is false after the third, and later calls return emptyPage. A pageSize of zero or less
        // gives empty pages without consuming anything.
        while (rest.hasNext() && page.size() < pageSize) {
            page.add(rest.next());
        }
        sc.setHasMore(rest.hasNext());
        // When the page is empty, emptyPage itself is returned. Otherwise a new array of its
        // component type is made.
        return page.toArray(emptyPage);
    }

    /**
     * Ends the paged search of the session; nothing is done when none is in progress.
     */
    void end(String searchContextId) throws InvalidArgumentException, InvalidSessionException {
        if (searchContextId == null || searchContextId.trim().equals("")) {
            throw new InvalidArgumentException("The search context id is not valid", "INVALID_SEARCH_CONTEXT_ID");
        }
        SearchContext sc = getSearchContext();
        if (sc != null) {
            // A different id is refused rather than ending the search that is actually open.
            if (!searchContextId.equals(sc.getSearchContextId())) {
                throw new InvalidArgumentException("The specified search context id does not correspond to an active search context in the session.",
                        "NON_EXISTING_SEARCH_CONTEXT_ID");
            }
            synchronized (this.remaining) {
                // Drops the held results at once instead of waiting for the weak key to be
                // collected.
                this.remaining.remove(sc);
            }
            sc.cleanup();
            // Clearing the note lets the session start a new paged search.
            setSearchContext(null);
        }
    }

    private SearchContext getSearchContext() throws InvalidSessionException {
        try {
            return (SearchContext) getCallerSession().getNote(this.noteName);
        } catch (com.rsa.ims.session.InvalidSessionException e) {
            throw new InvalidSessionException(e.getMessage());
        }
    }

    private void setSearchContext(SearchContext searchContext) throws InvalidSessionException {
        try {
            getCallerSession().setNote(this.noteName, searchContext);
        } catch (com.rsa.ims.session.InvalidSessionException e) {
            throw new InvalidSessionException(e.getMessage());
        }
    }

    /**
     * The session of the caller, which the session subject resolver put among the private
     * credentials of the current subject.
     */
    private static Session getCallerSession() throws InvalidSessionException {
        // A subject is required, and so is a Session among its private credentials. Either one
        // missing gives the same InvalidSessionException.
        Subject subject = SecurityContext.getCurrentSubject();
        if (subject != null) {
            for (Object cred : subject.getPrivateCredentials()) {
                if (cred instanceof Session) {
                    return (Session) cred;
                }
            }
        }
        throw new InvalidSessionException("No session is bound to the caller");
    }
}
