/*
 * Lists the UCM security domains under a realm or a parent domain, attaches each domain's
 * associated policies, and reads a component display name from the ucm configuration. Callers set
 * realmID, parentID or identitySource before execute. Executive turns the input it selects into a
 * bare id, queries UCMConfiguration and converts each result with AdminConverter. For each domain,
 * the policy lookup runs inside SecurityContext.doAs with the IMSProxy subject, and the
 * display-name read does the same. Results land in securityDomains and componentDisplayName, which
 * copyResult carries to another instance; failures leave execute as command-framework exceptions,
 * UCMLicenseException or SystemException.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * 
 * Gets the list of UCM Security Domains.
 */
public final class GetUCMSecurityDomainsCommand extends TargetableCommand {

    private static final long serialVersionUID = 3055454471441160878L;

    /**
     * Output: one DTO per domain returned by getUCMSecurityDomains, in the same order.
     */
    private UCMSecurityDomainDTO [] securityDomains;
    private String componentDisplayName;
    //input field
    private String securityDomain = null;
    /**
     * Input with the highest precedence; when it is set, parentID is passed on exactly as given,
     * without parsing.
     */
    private String realmID= null;
    /**
     * Input, parsed to its id only when realmID is null; it is then used whether or not
     * identitySource is set.
     */
    private String parentID = null;
    /**
     * Input, used only when realmID and parentID are both null, to derive realmID.
     */
    private String identitySource = null;

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, 
                                           CommandException, SystemException, UCMLicenseException {
        Executive.execute(this);
    }
    
    private final static class Executive {

        /**
         * Ensure no instantiation of Executive. Use static execute method.
         */
        protected Executive()
        {
        }

        public static void execute( final GetUCMSecurityDomainsCommand cmd) 
                throws InvalidArgumentException, DataNotFoundException, 
                       CommandException, SystemException, UCMLicenseException {
            
            // get the ucm config bean
            UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils
                .getBean("UCMConfiguration");

            // Create command args
            try{
            	
            	// Precedence worked through: realmID and parentID both set gives a parsed realmID
            	// and a raw parentID; realmID null with identitySource and parentID set parses
            	// only parentID and leaves realmID null; all three null throws
            	// IDENTITY_SOURCE_NOT_FOUND.
            	if(cmd.realmID != null)
            	{
            		 // The input is overwritten with the id part of the parsed GUID, so getRealmID
            		 // afterwards returns that id rather than the string the caller set.
            		 cmd.realmID = GUID.parse(cmd.realmID).getId();
            	}
            	else if (cmd.identitySource != null && cmd.parentID == null)
            	{	
            		// The domain that trustedGetDomainRelation gives for the identity source
            		// supplies the id used as the realm.
            		cmd.realmID = getTopLevlId(cmd.identitySource);
            	}
            	else if (cmd.parentID !=null )
            	{
            		 cmd.parentID =GUID.parse(cmd.parentID).getId() ;
            	}
            	else
            	{
            		 // It is thrown as the common exception so that the catch below rewraps it as
            		 // the command-framework InvalidArgumentException.
            		 throw new com.rsa.common.InvalidArgumentException(
                             "Required parameter either Identity Source/Realm ID is not set ", 
                             "IDENTITY_SOURCE_NOT_FOUND");
            	}

                //call list
                UCMSecurityDomain[] bizDTOs = ucmConfig.getUCMSecurityDomains(cmd.realmID,cmd.parentID);
                // The array is sized to the lookup result, so an empty lookup yields an empty
                // array rather than null.
                cmd.securityDomains = new UCMSecurityDomainDTO[bizDTOs.length];
                
                // The proxy subject is fetched once and reused for every policy lookup in the loop
                // and for the display-name read.
                IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
                Subject proxySub = proxy.getSubject();
    			SecurityDomainPoliciesDTO policyDTO = null;
                for(int i=0; i<bizDTOs.length;i++) {
                	cmd.securityDomains[i] = AdminConverter.convert(bizDTOs[i]);
                	// securityDomain is scratch state: it holds the id of the domain in progress,
                	// and after the loop it holds the last one.
                	cmd.securityDomain = bizDTOs[i].getSecurityDomainID();
                	policyDTO = (SecurityDomainPoliciesDTO)init_Policy(proxySub, cmd.securityDomain);
                	// When the policy lookup returns null, the DTO stays exactly as AdminConverter
                	// produced it, without policies.
                	if( policyDTO != null)
                	{
            			cmd.securityDomains[i].setPolicies(PolicyTypeGuidPairHelper.convert(policyDTO.getPolicies()));	
                	}
                	
                }
                // The display name is read after the loop, and it is read even when no domains
                // were found.
                cmd.componentDisplayName = getDisplayName(proxySub);
                
            } catch(GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Bad GUID supplied.", 
                                                    "INVALID_GUID",
                                                    new Object());
            } catch(com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch(com.rsa.common.InvalidArgumentException e) {
            	throw new InvalidArgumentException(e);
            } catch(LicenseException le) {
            	throw new UCMLicenseException(le);
            } catch(Exception exception) {
            	throw new SystemException(exception);
            }
        }
    
    private static String getDisplayName(Subject proxySub) throws DataNotFoundException, 
    InsufficientPrivilegeException, InvalidArgumentException{

		try {
			// The configuration read runs as proxySub through SecurityContext.doAs instead of
			// directly as the caller.
			String displayName = SecurityContext.doAs(proxySub,
					new PrivilegedExceptionAction<String>() {

						@Override
						public String run() throws Exception {

							UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
									.getBean("UCMConfiguration");

							Map<String, Object> configValues = ucmConfiguration
									.getConfiguration("ucm");

							// A missing key yields null, and a non-String value fails the cast;
							// the generic catch below turns that ClassCastException into
							// SystemException.
							return (String) configValues
									.get("ucm.admin.SecurityDomains.ComponentDisplayName");
						}
					});

			return displayName;
		} catch (com.rsa.common.DataNotFoundException exc) {
			throw new DataNotFoundException(exc);
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

    private static Object init_Policy(Subject proxySub, String securityDomain)throws DataNotFoundException, 
    InsufficientPrivilegeException, InvalidArgumentException
    {
		try {
			// The value is copied to a final local so that the anonymous action class can capture
			// it.
			final String securityDomainID = securityDomain;

			// Create wrapped action
			Object result = SecurityContext.doAs(proxySub,
					new java.security.PrivilegedExceptionAction() {
						public Object run() throws Exception {

							// Get the new bean
							SecurityDomainPolicyAssociationDispatcher policyManager = (SecurityDomainPolicyAssociationDispatcher) ComponentUtils
									.getBean(
											"SecurityDomainPolicyAssociationDispatcher");
							// The string id is wrapped in an IMSGUID for the dispatcher; the
							// result goes back as Object and execute casts it to
							// SecurityDomainPoliciesDTO.
							return policyManager
									.getPoliciesForSecurityDomain(new IMSGUID(securityDomainID));
						}
					});
			return result;
			
			
		} catch (com.rsa.common.DataNotFoundException exc) {
			throw new DataNotFoundException(exc);
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
    }

    /**
     * Parses the identity source GUID and returns the id of the domain related to it; its checked
     * exceptions reach the catches in execute, which convert them.
     */
    private static String getTopLevlId(String identitySource) throws GUID.UnknownGUIDTypeException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException 
    {
		try {
			SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
					.getBean("SecurityDomainAdministration");
			return (securityDomainAdmin.trustedGetDomainRelation( GUID
					.parse(identitySource))).getId();
		} catch (GUID.UnknownGUIDTypeException e) {
			throw e;
		} catch (com.rsa.common.DataNotFoundException exc) {
			throw exc;
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw e;
		}
    }
   }

    public UCMSecurityDomainDTO [] getSecurityDomains() {
        return securityDomains;
    }

	/*
     * (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
	public void reset() {
		// Clears both outputs and all three inputs so that the instance can run again with new
		// inputs.
		securityDomains = null;
		componentDisplayName = null;
		realmID = null;
		parentID = null;
		identitySource = null;
	}

    public String getComponentDisplayName() {
        return componentDisplayName;
    }

    public void setComponentDisplayName( String componentDisplayName ) {
        this.componentDisplayName = componentDisplayName;
    }

    /**
     * @param realmID the realmID to set
     */
    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

    /**
     * @param identitySource the identitySource to set
     */
    public void setIdentitySource(String identitySource) {
        this.identitySource = identitySource;
    }
    
    /**
	 * Copies the result from the given TargetableCommand that corresponds to
	 * this command instance.
	 * 
	 * @param tc <tt>TargetableCommand</tt>
	 */
	protected void copyResult(TargetableCommand tc) {
	    // tc must be this same command type; only the two outputs are copied, not the inputs.
	    GetUCMSecurityDomainsCommand result = (GetUCMSecurityDomainsCommand) tc;
	    this.securityDomains = result.getSecurityDomains();
	    this.componentDisplayName = result.getComponentDisplayName();
	}
	
	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}
	
	 /**
	    * Gets the Txn Options for this command
	    * @return byte
	    */
	   protected byte getTxOption()
	   {
	       return 0;
	   }

	/* (non-Javadoc)
	 * @see com.rsa.command.Command#getCmdCategory()
	 */
	protected byte getCmdCategory()
	{
		return 66;
	}

	public String getRealmID() {
		return realmID;
	}

	public String getParentID() {
		return parentID;
	}

	public String getIdentitySource() {
		return identitySource;
	}

	public void setSecurityDomains(UCMSecurityDomainDTO[] securityDomains) {
		this.securityDomains = securityDomains;
	}
	
}
