/*
 * Gathers the attribute definitions that apply to a set of identity sources, optionally limited to
 * one domain object type, and returns each distinct definition once as an AttributeDefinitionDTO.
 * performExecute queries the AttributeDefinitionAdministration bean for each identity source GUID
 * and keys every definition by its own GUID in a HashMap to drop duplicates, then converts the
 * map's values. isReadyToCallExecute requires the GUID array and accepts only a null, "PRINCIPAL"
 * or "GROUP" type. reset clears all three fields.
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
import com.rsa.ims.components.ComponentUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Encapsulates a command for getting all attributes that are defined for the given set of identity sources.
 */
public final class GetMappedAttributeDefinitionsCommand extends TargetableCommand {

    private String[] identitySourceGuids;
    private String domainObjectType;
    private AttributeDefinitionDTO[] attributes;

    /**
     * Default Constructor.
     */
    public GetMappedAttributeDefinitionsCommand() {
    }

    /**
     * The given array is stored as passed, without a copy, as the setter also does.
     */
    public GetMappedAttributeDefinitionsCommand(String[] guids) {
        this.identitySourceGuids = guids;
    }

    private static final long serialVersionUID = 151205159601637498L;

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Gets the attribute definitions mapped for the given identity sources.
     *
     * @exception DataNotFoundException
     * @exception InvalidArgumentException
     * @exception CommandException
     * @exception SystemException
     */
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * EJB entry point for command. performs identical processing to execite() with specialization by the command
     * target.
     */
    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {

        AttributeDefinitionAdministration aAD = (AttributeDefinitionAdministration) ComponentUtils
                .getBean("AttributeDefinitionAdministration");
        // Keyed by definition GUID, so a definition returned by several sources appears once. For
        // example, if sources A and B both return definition G, one entry remains: the one from B,
        // because put replaces the earlier value.
        HashMap map = new HashMap();

        // The first failing source aborts the loop with an exception. attributes keeps its
        // previous value because it is only assigned after the loop, and an empty GUID array gives
        // a zero-length result.
        for (int i = 0; i < identitySourceGuids.length; i++) {
            try {
                AttributeDefinition[] arr = aAD.getAttributesForIdentitySource(GUID.parse(identitySourceGuids[i]),
                        domainObjectType, false, true);
                for (int j = 0; j < arr.length; j++) {
                    map.put(arr[j].getGuid(), arr[j]);
                }
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (GUID.UnknownGUIDTypeException ugte) {
                throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
            }
        }

        // Output order follows HashMap iteration, not the order of the sources or of the lookup
        // results.
        attributes = new AttributeDefinitionDTO[map.size()];
        Iterator it = map.values().iterator();
        int index = 0;
        while (it.hasNext()) {
            attributes[index++] = Converter.convert((AttributeDefinition) it.next());
        }
    }

    protected void copyResult(TargetableCommand targetcmd) {
        GetMappedAttributeDefinitionsCommand aCmd = (GetMappedAttributeDefinitionsCommand) targetcmd;
        // Reads the other command's field directly, so both commands share the same array.
        this.attributes = aCmd.attributes;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    protected boolean isReadyToCallExecute() {
        // A null type passes this check and is forwarded unchanged to the lookup; any other type
        // string makes the command not ready.
        return (identitySourceGuids != null) && (domainObjectType == null
                || domainObjectType.equals("PRINCIPAL") || domainObjectType.equals("GROUP"));
    }

    public void reset() {
        attributes = null;
        identitySourceGuids = null;
        domainObjectType = null;
    }

    public AttributeDefinitionDTO[] getAttributes() {
        return attributes;
    }

    public void setAttributes(final AttributeDefinitionDTO[] attributes) {
        this.attributes = attributes;
    }

    public String[] getIdentitySourceGuids() {
        return identitySourceGuids;
    }

    public void setIdentitySourceGuids(final String[] s) {
        this.identitySourceGuids = s;
    }

    public String getDomainObjectType() {
        return domainObjectType;
    }

    public void setDomainObjectType(final String domainObjectType) {
        this.domainObjectType = domainObjectType;
    }

}
