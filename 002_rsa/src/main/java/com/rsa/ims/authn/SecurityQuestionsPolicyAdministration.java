/*
 * Declares the administration operations for security questions policies, in parallel with the
 * password policy administration. It covers add, update and delete, lookup by GUID, and queries by
 * realm, by realm plus a Filter, and by security domain. Callers handle failures through the
 * checked exceptions each method declares.
 */
package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;

import java.util.Collection;

public interface SecurityQuestionsPolicyAdministration
{
    /**
     * The identifier of this component's Spring bean.
     */
    public final static String SPRING_ID = "SecurityQuestionsPolicyAdministration";
    
    GUID add( RuntimeSecurityQuestionsPolicy policy ) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

    /**
     * delete declares both DataNotFoundException and ObjectInUseException, so callers must handle
     * a missing policy as well as one reported as in use.
     */
    void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    void update( RuntimeSecurityQuestionsPolicy policy ) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;

    RuntimeSecurityQuestionsPolicy lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    /**
     * Unlike the password policy counterpart, the realm query yields one
     * RuntimeSecurityQuestionsPolicy rather than a Collection.
     */
    RuntimeSecurityQuestionsPolicy searchRealm( GUID realmGuid ) throws InsufficientPrivilegeException, InvalidArgumentException;
	
	/**
	 * As in the password policy interface, this metadata query is the only operation here that
	 * does not declare InsufficientPrivilegeException.
	 */
	Collection searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException;
    
    Collection search( GUID realmGuid, Filter filter ) throws InsufficientPrivilegeException, InvalidArgumentException;
    
    public RuntimeSecurityQuestionsPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;}
