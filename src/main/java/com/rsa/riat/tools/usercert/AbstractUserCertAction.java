/*
 * Base for the user-certificate actions. It holds the UserCertArguments shared with subclasses and
 * provides checkUser, which looks up the login ID in a fixed identity source and writes the found
 * principal's GUID back into the arguments for later steps.
 */
package com.rsa.riat.tools.usercert;

import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.common.search.Filter;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.UserCertArguments;
import com.rsa.tools.common.action.Arguments;

public abstract class AbstractUserCertAction extends OrderedLoggingAction {

    protected UserCertArguments arguments;

    @Override
    public void setArguments(Arguments arguments) {
		// Throws ClassCastException if an Arguments of any other type is passed.
		this.arguments = (UserCertArguments)arguments;
	}

    /**
     * @throws IllegalArgumentException - if the user account is invalid
     */
    protected PrincipalDTO checkUser() throws CommandException {
		SearchPrincipalsCommand spc = new SearchPrincipalsCommand();
		spc.setLimit(1);
		spc.setFilter(Filter.equal("LOGINUID", arguments.getUserId()));
		spc.setIdentitySourceGuid("ims.000000000000000000001000d0011000");
		spc.execute();
		PrincipalDTO[] principals = spc.getPrincipals();
		// A null or empty result becomes an IllegalArgumentException, not a CommandException.
		if (principals == null || principals.length < 1) {
			throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-cert-user",arguments.getUserId()));
		}
		// With the limit of 1, only the first match counts; its GUID is what ImportUserCertificate
		// uses for its REF_ID filter and certificate reference.
		arguments.setUserGuid(principals[0].getGuid());
        return principals[0];
	}
}
