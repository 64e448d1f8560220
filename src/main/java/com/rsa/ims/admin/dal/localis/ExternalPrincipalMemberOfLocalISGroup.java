/*
 * Declares one lookup that returns the groups of a local identity source containing a principal
 * named within another identity source.
 */
package com.rsa.ims.admin.dal.localis;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Set;

public interface ExternalPrincipalMemberOfLocalISGroup
{
	Set<Group> getGroupsByName( IdentitySource localIs,  String isName,  String principalName ) throws  UnexpectedDataStoreException, DataNotFoundException;
}
