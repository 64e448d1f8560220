/*
 * Predicate tested against one Session to decide whether it matches.
 */
package com.rsa.ims.session.impl.search;

import com.rsa.ims.session.Session;

public interface Comparison {

	public boolean matches (Session session);
}
