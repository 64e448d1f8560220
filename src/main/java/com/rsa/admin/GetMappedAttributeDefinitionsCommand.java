/*
 * Collects the attribute definitions mapped to one or more identity sources, optionally limited to
 * one domain object type, and returns them as transfer objects with duplicates merged. Callers set
 * the GUID strings and the type, either through the setters or through the array constructor.
 * performExecute queries the AttributeDefinitionAdministration bean once for each source, gathers
 * the results in a map keyed by attribute GUID, and converts the map values into the attributes
 * array.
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

public final class GetMappedAttributeDefinitionsCommand extends TargetableCommand {

  private static final long serialVersionUID = 151205159601637498L;

  private String[] identitySourceGuids;
  private String domainObjectType;
  private AttributeDefinitionDTO[] attributes;

  public GetMappedAttributeDefinitionsCommand() {
    super();
  }

  public GetMappedAttributeDefinitionsCommand(String[] identitySources) {
    this.identitySourceGuids = identitySources;
  }

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

  public void execute() throws DataNotFoundException, InvalidArgumentException,
      CommandException, SystemException {
    super.execute();
  }

  public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
      InvalidArgumentException, CommandException, SystemException {
    super.execute(cmdTarget);
  }

  protected void performExecute() throws CommandException, SystemException {
    final AttributeDefinitionAdministration admin = (AttributeDefinitionAdministration) ComponentUtils
    .getBean("AttributeDefinitionAdministration");

    // The map is keyed by attribute GUID, so a definition returned for several sources is kept
    // once; a later source's copy replaces an earlier one.
    HashMap<GUID, AttributeDefinition> attrs = new HashMap<GUID, AttributeDefinition>();
    for (int i = 0; i < identitySourceGuids.length; i++) {
      // The first source that fails aborts the whole command, and in that case nothing is written
      // to attributes.
      try {
        AttributeDefinition[] results = admin.getAttributesForIdentitySource(GUID.parse(identitySourceGuids[i]), domainObjectType, false, true);
        for (int j = 0; j < results.length; j++) {
          attrs.put(results[j].getGuid(), results[j]);
        }
      } catch (com.rsa.common.DataNotFoundException e) {
        throw new DataNotFoundException(e);
      } catch (GUID.UnknownGUIDTypeException e) {
        throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
      } catch (com.rsa.common.InvalidArgumentException e) {
        throw new InvalidArgumentException(e);
      }
    }
    // Output order follows HashMap iteration, not the order of the input GUIDs. An empty GUID
    // array gives an empty result array.
    attributes = new AttributeDefinitionDTO[attrs.size()];
    Iterator<AttributeDefinition> itty = attrs.values().iterator();
    int k = 0;
    while (itty.hasNext()) {
     attributes[k++] = Converter.convert(itty.next());
    }
  }

  protected void copyResult(TargetableCommand tc) {
    GetMappedAttributeDefinitionsCommand ac = (GetMappedAttributeDefinitionsCommand) tc;
    // Only the result is copied; the inputs of tc are not.
    attributes = ac.attributes;
  }

  protected boolean hasReturnResult() {
    return true;
  }

  protected boolean isReadyToCallExecute() {
    // The GUID array must be non-null, and the type must be null, PRINCIPAL or GROUP. The test is
    // case-sensitive, so "principal" fails while "PRINCIPAL" passes.
    if (identitySourceGuids != null
        && (domainObjectType == null || domainObjectType.equals("PRINCIPAL") || domainObjectType.equals("GROUP"))) {
      return true;
    }

    return false;
  }

  public void reset() {
    this.attributes = null;
    this.identitySourceGuids = null;
    this.domainObjectType = null;
  }

  public AttributeDefinitionDTO[] getAttributes() {
    return attributes;
  }

  public void setAttributes(AttributeDefinitionDTO[] pAttributeDefs) {
    this.attributes = pAttributeDefs;
  }

  public String[] getIdentitySourceGuids() {
    return identitySourceGuids;
  }

  public void setIdentitySourceGuids(String[] guids) {
    this.identitySourceGuids = guids;
  }

  public String getDomainObjectType() {
    return domainObjectType;
  }

  public void setDomainObjectType(String domainObjType) {
    this.domainObjectType = domainObjType;
  }
}
