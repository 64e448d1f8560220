package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.IdentityAttributeHandler;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;

/**
 * Handler for identity attributes.
 */
public class IdentityAttributeHandlerImpl implements IdentityAttributeHandler
{
    /** Handle to attribute handler */
    private AttributeDefinitionAdministration attrDefAdmin;

    /**
     * Constructor.
     */
    public IdentityAttributeHandlerImpl()
    {
    }

    /**
     * Locate the definition by ID. Return null if no match or the attr def
     * lookup throws a DNF.
     * 
     * @see com.rsa.authmgr.internal.admin.smsmgt.IdentityAttributeHandler#locateIdentityAttribute(com.rsa.common.GUID)
     */
    @Override
    public AttributeDefinition locateIdentityAttribute(GUID attrDefGuid)
    {
        // A null return means the attribute definition was not found; callers must check for it.
        AttributeDefinition attrDef = null;

        try
        {
            // Only DataNotFoundException is turned into null; any other failure from the lookup
            // propagates.
            attrDef = attrDefAdmin.trustedLookup(attrDefGuid);
        }
        catch (DataNotFoundException e)
        {
            attrDef = null;
        }

        return attrDef;
    }

    public void setAttributeDefinitionAdministration(
            AttributeDefinitionAdministration attrDefAdmin)
    {
        this.attrDefAdmin = attrDefAdmin;
    }
}
