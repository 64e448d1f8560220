/*
 * Attaches the identity source ID held in the shared CreateArguments to the top-level security
 * domain named SystemDomain. execute looks the domain up through the SecurityDomainAdministration
 * bean and passes the ID as a one-element array. setArguments must supply a CreateArguments before
 * execute runs.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Links the specified identity source to the top-level SystemDomain realm.
 *
 * <ul>
 * <li>identity source - ID should be supplied.</li>
 * </ul>
 */
public class  LinkIdentitySourceToRealm extends OrderedAction {

    private static final TraceLog  TRACE_LOG = TraceLog.getTraceLogger(LinkIdentitySourceToRealm.class);
 
    /**
     * Read only for the identity source ID, which must be set before execute, and a null ID is
     * passed through unchanged.
     */
    protected CreateArguments arguments; 

	public LinkIdentitySourceToRealm() {
	}

	@Override
	public void execute() throws CLUExitException {
        try {
        //search top level domain by name SystemDomain
        SecurityDomainAdministration sa = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        SecurityDomain[] sds = sa.searchTopLevel(Filter.equal("name", "SystemDomain"), 1);

        // Any result count other than exactly one, including zero, stops the link.
        if (sds.length != 1) {
            throw new IllegalStateException("There cannot be more than on top-level security domain with name: SystemDomain");
        }
        
        //call updateTopLevelSecurityDomain with the identity source id
        sa.updateTopLevelSecurityDomain(sds[0], null, new GUID[]{arguments.getIdentitySourceId()});

        } catch (Exception e) {
            // Every failure, from the lookup or the update, is logged and converted to the link
            // exit code.
            TRACE_LOG.log(Level.ERROR, "Error linking identity source to default realm", e);
            throw new CLUExitException("Unable to link identity source to default realm", 
            		e, CLUExitCodes.LINK_IDENTITY_SOURCE_ERROR);
        }
    }
    
    @Override
    public void setArguments(Arguments args) {
        // The cast throws ClassCastException for any other Arguments type.
        this.arguments = (CreateArguments) args;
    }

}
