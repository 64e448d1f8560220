/*
 * Builds a list of attribute definitions and returns it as DTOs. The base set comes from one of
 * two places: an identity source (narrowed by domainObjectType and includeCore) or a security
 * domain. System attributes are appended next if includeSystem is set, then the intrinsic
 * attributes of the security domain if includeIntrinsic is set. Callers fill the GUID strings and
 * flags through the setters before calling execute. isReadyToCallExecute decides whether those
 * inputs are enough, and copyResult takes the finished array from another instance of this
 * command.
 */
package com.rsa.admin;

import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 *  Command that gets the attribute definitions for an identity source or a
 *  security domain, optionally including system and intrinsic attributes.
 *  A NULL domain object type returns all attributes for the source.
 *
 */

public final class GetAttributeDefinitionsCommand extends TargetableCommand
{
    private String identitySourceGuid;
    private String domainObjectType;
    private String securityDomainGuid;
    private boolean includeCore = false;
    private boolean includeSystem = false;
    /**
     * Unlike the other two flags, this one starts true, so intrinsic attributes are added unless a
     * caller turns them off.
     */
    private boolean includeIntrinsic = true;

    /**
     * Result of performExecute; it stays null until a run completes without an exception.
     */
    private AttributeDefinitionDTO[] attributes;


    private static final long serialVersionUID = 9089974271294766656L;

    public GetAttributeDefinitionsCommand()
    {
    }


    @Override
    protected byte getTxOption()
    {
        return 0;
    }


    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }

    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException
    {
        super.execute();
    }

    public void execute( CommandTarget target )
        throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException
    {
        super.execute( target );
    }


    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        AttributeDefinitionAdministration attributeAdministration = (AttributeDefinitionAdministration)
                ComponentUtils.getBean( "AttributeDefinitionAdministration" );

        IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration)
                ComponentUtils.getBean( "IdentitySourceAdministration" );

        AttributeDefinition[] imsattributes;

        try
        {
            // When both GUIDs are set, the identity source wins and the security domain GUID is
            // only used later for intrinsic attributes.
            if ( identitySourceGuid != null )
            {
                imsattributes = attributeAdministration.getAttributesForIdentitySource(
                                    GUID.parse( identitySourceGuid ),
                                    domainObjectType, includeCore, false );
            }
            else
            {
                // In this branch domainObjectType and includeCore are not passed on, so they have
                // no effect when only a security domain is given.
                imsattributes = attributeAdministration.getAttributesForSecurityDomain(
                                    GUID.parse( securityDomainGuid ), false
                                );
            }

            if ( includeSystem )
            {
                AttributeDefinition[] systemAttrs = 
                    attributeAdministration.trustedGetSystemAttributes();

                // The combined array keeps the base attributes first. For example, 5 base and 3
                // system attributes give a length of 8, with the system ones at indices 5 to 7.
                AttributeDefinition[] combined = new AttributeDefinition[imsattributes.length + systemAttrs.length];
                System.arraycopy( imsattributes, 0, combined, 0, imsattributes.length );
                System.arraycopy( systemAttrs, 0, combined, imsattributes.length, systemAttrs.length );

                imsattributes = combined;
            }

            if (includeIntrinsic)
            {
                // If only an identity source was given, its owning security domain is looked up
                // and written into the field itself, so getSecurityDomainGuid returns it after
                // execution.
                if (securityDomainGuid == null)
                {
                    securityDomainGuid = identitySourceAdministration
                        .trustedGetSecurityDomain(GUID.parse( identitySourceGuid)).getTypedGuid();
                }

                AttributeDefinition[] intrinsicAttrs =
                    attributeAdministration.trustedGetIntrinsicAttributes(GUID.parse(securityDomainGuid));

                // The final order is base attributes, then system attributes (if requested), then
                // intrinsic attributes.
                AttributeDefinition[] combined = new AttributeDefinition[imsattributes.length + intrinsicAttrs.length];

                System.arraycopy( imsattributes, 0, combined, 0, imsattributes.length );
                System.arraycopy( intrinsicAttrs, 0, combined, imsattributes.length, intrinsicAttrs.length );

                imsattributes = combined;
            }

            // Only here is the field replaced, so a failure anywhere above leaves the previous
            // result in place.
            attributes = Converter.convert( imsattributes );
        }
        catch (com.rsa.common.DataNotFoundException ce)
        {
            throw new DataNotFoundException( ce );
        }
        catch (GUID.UnknownGUIDTypeException ute)
        {
            // The parser's own message is dropped; callers see only this fixed text and the
            // INVALID_GUID code.
            throw new InvalidArgumentException( "Bad GUID supplied.", "INVALID_GUID" );
        }
    }


    @Override
    protected void copyResult( TargetableCommand targetableCommand )
    {
        // The cast requires the argument to be a GetAttributeDefinitionsCommand; any other type
        // throws ClassCastException.
        attributes = ((GetAttributeDefinitionsCommand)targetableCommand).attributes;
    }


    @Override
    protected boolean hasReturnResult()
    {
        return true;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        boolean ready = false;
        
        // A security domain GUID alone makes the command ready, whatever domainObjectType holds.
        if ( securityDomainGuid != null )
        {
            ready = true;
        }
        else if ( identitySourceGuid != null )
        {
            // With only an identity source, the type must be null, PRINCIPAL or GROUP. For
            // example, an identity source with type "ADMIN" and no domain is not ready.
            if ( domainObjectType == null || domainObjectType.equals( "PRINCIPAL" ) || domainObjectType.equals( "GROUP" ) )
            {
                ready = true;
            }
        }
        
        return ready;
    }


    /**
     * Clears the inputs and the result, but leaves the three include flags at their current
     * values.
     */
    public void reset()
    {
        attributes = null;
        identitySourceGuid = null;
        domainObjectType = null;
        securityDomainGuid = null;
    }


    public boolean isIncludeCore()
    {
        return includeCore;
    }


    public void setIncludeCore( boolean includeCore )
    {
        this.includeCore = includeCore;
    }

    public boolean isIncludeSystem()
    {
        return includeSystem;
    }


    public void setIncludeSystem( boolean includeSystem )
    {
        this.includeSystem = includeSystem;
    }

    public boolean isIncludeIntrinsic()
    {
        return includeIntrinsic;
    }

    public void setIncludeIntrinsic( boolean includeIntrinsic )
    {
        this.includeIntrinsic = includeIntrinsic;
    }

    public AttributeDefinitionDTO[] getAttributes()
    {
        return attributes;
    }


    public void setAttributes( AttributeDefinitionDTO[] attributes )
    {
        this.attributes = attributes;
    }


    public String getIdentitySourceGuid()
    {
        return identitySourceGuid;
    }


    public void setIdentitySourceGuid( String identitySourceGuid )
    {
        this.identitySourceGuid = identitySourceGuid;
    }


    public String getDomainObjectType()
    {
        return domainObjectType;
    }


    public void setDomainObjectType( String domainObjectType )
    {
        this.domainObjectType = domainObjectType;
    }

    public String getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid( String securityDomainGuid )
    {
        this.securityDomainGuid = securityDomainGuid;
    }

}
