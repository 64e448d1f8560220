package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

/**
 *  This command gets the restriction properties for attributes for a given
 *  admin resource and type.
 *  To get this information the Command does a number of steps.
 *  First it gets the list of attributes the resource has in a specific
 *  identity source. Later it uses the Authorization bean to check if the
 *  resource has read or read:update permissions on those attributes in the
 *  security domain, and optionally in its related domains. It preloads this
 *  information and returns it in the command result.
 */
public class GetDomainAttributeRestrictionCommand extends TargetableCommand {

	public static final String READ_WRITE = "READ:UPDATE";
	public static final String READ_ONLY = "READ";
	public static final String NONE = "NONE";

	/**
	 * RW, RO and NO are 2, 1 and 0 and serve as indexes into CONSTANT_MAPPING, so these values and
	 * that array's order must stay in step.
	 */
	private static final byte RW = 0x2;
	private static final byte RO = RW >> 1;
	private static final byte NO = RO >> 1;

	private static final String CONSTANT_MAPPING[] = {NONE, READ_ONLY, READ_WRITE};

	private static final long serialVersionUID = -2064467874926254624L;

	// fields
	private String resourceType = null;
	private String securityDomainGuid = null;
    private String identitySourceGuid = null;
    /**
     * Transient: only attributes, domains and domainRestrictions travel with the command, and
     * copyResult rebuilds restrictions from them on the receiving side.
     */
    private transient NameValuePair[] restrictions = null;

    private boolean includeSubDomains = false;

    private String[] attributes = null;
    private String[] domains = null;
    /**
     * Row i holds one byte per attribute for domains[i]; column j matches attributes[j].
     */
    private byte[][] domainRestrictions = null;

	public GetDomainAttributeRestrictionCommand()
	{
	}

    protected byte getCmdCategory()
    {
        return 66;
    }

	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	public void execute( CommandTarget target ) throws CommandException, SystemException {
		super.execute( target );
	}


	/**
	 * Gets the attributes of the resource type in the identity source and, for each
	 * security domain to check, whether each attribute can be read or read and updated.
	 */
	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
	        AttributeDefinitionAdministration savedAttributeAdministration = (AttributeDefinitionAdministration)
	                ComponentUtils.getBean( "AttributeDefinitionAdministration" );

	        Authorization authorization = (Authorization)
                ComponentUtils.getBean( "Authorization" );

	        SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration)
                ComponentUtils.getBean( "SecurityDomainAdministration" );

            // Repeats the check in isReadyToCallExecute, but throws an unchecked exception rather
            // than a command exception.
            if (!"PRINCIPAL".equals(resourceType) &&
                !"GROUP".equals(resourceType))
            {
                throw new IllegalArgumentException ("Invalid Administrative Resource. Only GROUP or PRINCIPAL" +
                    "allowed");
            }


            GUID identitySource = GUID.parse(identitySourceGuid);
            GUID securityDomain = GUID.parse(securityDomainGuid);
            Collection<GUID> domainsToCheck = null;
            if (includeSubDomains)
            {
                 // With subdomains, the domains checked are whatever trustedGetRelations returns,
                 // in its iteration order.
                 domainsToCheck = securityDomainAdministration.trustedGetRelations(securityDomain);
            }
            else
            {
                domainsToCheck = new LinkedList<GUID>();
                domainsToCheck.add(securityDomain);
            }

            ResourceData data = new ResourceData();
            data.setAdminResource(resourceType);
            data.setIdentitySource(identitySource);
	        // Core attributes are excluded; the final true argument's meaning comes from the
	        // administration bean.
	        AttributeDefinition[] attribs =
                savedAttributeAdministration.trustedGetAttributesForIdentitySource(
                    GUID.parse(identitySourceGuid), resourceType, false /*No core*/, true);

            GUID[] attributeGuids = new GUID[attribs.length];
            // Builds the GUID array in the same index order as attribs, so perms[j] always refers
            // to attribs[j].
            for (int i = attribs.length -1; i >=0; i--)
            {
                attributeGuids[i] = attribs[i].getGuid();
            }


            this.attributes = GUID.toStringArray(attributeGuids);

            //initialize the arrays to reflect the size of the number of domains and attributes
            this.domains = new String[domainsToCheck.size()];
            this.domainRestrictions = new byte[domainsToCheck.size()][];

            int currentDomain = 0;

            for (GUID domain : domainsToCheck)
            {
                data.setSecurityDomain(domain);
                //for each attribute restriction set it to none, then override if it is read, or read:update
                byte[] perms = new byte[attributeGuids.length];
                java.util.Arrays.fill(perms, NO);

                //if we can update an attrib, then we can read it.
                GUID[] updateGuids = authorization.filterAttributes("UPDATE", data, attributeGuids);

                // A length check only: if UPDATE allows every attribute, every entry becomes RW
                // without comparing GUIDs.
                if (updateGuids.length == attributeGuids.length)
                {
                    //we can read & write all attributes in this domain.
                    java.util.Arrays.fill(perms, RW);
                }
                else
                {
                    //we can't update all attributes in this domain. filter the attributes for READ.
                    GUID[] readGuids = authorization.filterAttributes("READ", data, attributeGuids);

                    if (readGuids.length == attributeGuids.length)
                    {
                        //we can read all attributes in this domain.
                        java.util.Arrays.fill(perms, RO);
                    }
                    else
                    {
                        //we can't read all attributes in this domain.
                        //we have to set the read only for what we can read.
                        fill(attributeGuids, readGuids, perms, RO);
                    }

                    //we've set the read, but now we have to set the read/update ones.
                    fill(attributeGuids, updateGuids, perms, RW);

                }
                //now let's set it in the domain restrictions array
                domains[currentDomain] = domain.getTypedGuid();
                domainRestrictions[currentDomain++] = perms;
            }
		}
		// invalid guid exception
		catch (GUID.UnknownGUIDTypeException e )
        {
			throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID" );
		}
	}


    /**
     * Sets permToSet at each index of attributeGuids whose GUID appears in targetGuids; target
     * GUIDs not in attributeGuids are ignored. This is O(n*m).
     */
    private void fill(GUID[] attributeGuids, GUID[] targetGuids, byte[] permsArray, byte permToSet)
    {
        for (int i = 0; i < targetGuids.length; i++)
        {
            for (int j = 0; j < attributeGuids.length; j++ )
            {
                if (targetGuids[i].equals(attributeGuids[j]))
                {
                    permsArray[j] = permToSet;
                    // Stops at the first match, so if a GUID occurs twice in attributeGuids only
                    // its first index is set.
                    break;
                }
            }
        }
    }

	protected byte getTxOption() {
		return 0;
	}


    /**
     * Copies the attributes, domains and domain restrictions of the target command
     * into this command object and builds the restrictions array from them.
     * The instance of the target command is assumed to be of type
     * <code>GetDomainAttributeRestrictionCommand</code>.
     */
    protected void copyResult(TargetableCommand targetableCommand)
    {
       // Builds restrictions as one pair per domain, whose value is an array of (attribute GUID,
       // NONE/READ/READ:UPDATE) pairs, e.g. a byte of 2 maps to READ:UPDATE.
       GetDomainAttributeRestrictionCommand command = (GetDomainAttributeRestrictionCommand)targetableCommand;

       this.domainRestrictions = command.domainRestrictions;
       this.attributes = command.attributes;
       this.domains = command.domains;

       // Runs only when the target has a result; null domains or attributes from the target would
       // throw here.
       this.restrictions = new NameValuePair[domains.length];
       for (int i =0; i < domains.length; i++)
       {
           NameValuePair[] perAttribs = new NameValuePair[attributes.length];
           for (int j = 0; j<attributes.length; j++)
           {
               perAttribs[j] = new NameValuePair(attributes[j], CONSTANT_MAPPING[domainRestrictions[i][j]]);
           }

           restrictions[i]=new NameValuePair(domains[i], perAttribs);
       }

    }



    /**
	 * Ready to call execute when the resource type, security domain id, and identity source id are set.
	 */
	protected boolean isReadyToCallExecute() {
		// Blank or whitespace GUIDs are rejected here, before parsing, so they never reach
		// GUID.parse.
		return resourceType != null
                 && identitySourceGuid != null && identitySourceGuid.trim().length() != 0
                 && securityDomainGuid != null && securityDomainGuid.trim().length() != 0
                 && ("PRINCIPAL".equals(resourceType) ||
                        "GROUP".equals(resourceType));
	}

	/**
	 * Sets all values to null.
	 */
	public void reset() {
		resourceType = null;
        identitySourceGuid = null;
        securityDomainGuid = null;
		restrictions = null;
        attributes = null;
        domains = null;
        domainRestrictions = null;

        includeSubDomains = false;
	}


	public String getResourceType() {
		return resourceType;
	}

    @GUIDValidator(allowNull = false)
    public String getSecurityDomainGuid()
    {
		return securityDomainGuid;
	}

	
	public NameValuePair[] getRestrictions() {
		return restrictions;
	}

	
	public void setResourceType( String resourceType ) {
		this.resourceType = resourceType;
	}

	
	public void setSecurityDomainGuid( String securityDomainGuid ) {
		this.securityDomainGuid = securityDomainGuid;
	}

	
	public void setRestrictions( NameValuePair[] restrictions ) {
		this.restrictions = restrictions;
	}

    @GUIDValidator(allowNull = false)
    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid( String identitySourceGuid )
    {
        this.identitySourceGuid = identitySourceGuid;
    }

    public boolean isIncludeSubDomains()
    {
        return includeSubDomains;
    }

    public void setIncludeSubDomains( boolean includeSubDomains )
    {
        this.includeSubDomains = includeSubDomains;
    }
}
