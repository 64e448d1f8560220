/*
 * Supplies principal attribute values by name for a Values consumer, loading them lazily on the
 * first getValue call. The principal is either passed in or looked up by identity source and
 * principal GUID through a trusted lookup. Its regular attributes and then its core attributes are
 * copied into one map. Whether an attribute returns all its values or a single value depends on
 * whether AttributeTypes marks it as multi-valued.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.common.Values;
import com.rsa.ims.components.ComponentUtils;

import java.util.HashMap;

final class PrincipalValues
  implements Values
{
  private GUID principalId;
  private GUID identitySource;
  private HashMap<String, Object> values = null;

  private Principal principal = null;

  public PrincipalValues(GUID principalId, GUID identitySource)
  {
    this.principalId = principalId;
    this.identitySource = identitySource;
  }

  public PrincipalValues(Principal principal)
  {
    this.principal = principal;
  }

  public Object getValue(String id) throws ValueNotFoundException
  {
    // The map is built only once. After initialize it is never null, even when loading failed.
    if (this.values == null) {
      initialize();
    }

    if ((this.values != null) && (this.values.containsKey(id))) {
      return this.values.get(id);
    }

    // Thrown both for names the principal lacks and for every name when loading failed, since a
    // failed load leaves the map empty or partly filled.
    throw new ValueNotFoundException();
  }

  private void initialize()
  {
    PrincipalAdministration principalAdminBean = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");

    this.values = new HashMap();
    try
    {
      if (this.principal == null) {
        this.principal = principalAdminBean.trustedLookup(this.identitySource, this.principalId);
      }

      // Multi-value rules come from the principal's security domain, and names are checked with
      // the PRINCIPAL. prefix. For example, attribute mail is checked as PRINCIPAL.mail.
      AttributeTypes types = new AttributeTypes(this.principal.getSecurityDomain());

      String prefix = "PRINCIPAL.";

      Attribute[] attributes = this.principal.getAttributes();
      int i = attributes == null ? -1 : attributes.length - 1;
      // Iterating from the end means that when two attributes share a name, the one at the lower
      // index is put last and wins.
      for (; i >= 0; i--) {
        this.values.put(attributes[i].getName(), types.isAttributeMultiValue(prefix + attributes[i].getName()) ? attributes[i].getValues() : attributes[i].getValue());
      }

      // Core attributes are put after the regular ones, so a core attribute replaces a regular
      // attribute with the same name.
      Attribute[] coreAttributes = this.principal.retrieveCoreAttributes();
      int j = coreAttributes == null ? -1 : coreAttributes.length - 1;
      for (; j >= 0; j--)
        this.values.put(coreAttributes[j].getName(), types.isAttributeMultiValue(prefix + coreAttributes[j].getName()) ? coreAttributes[j].getValues() : coreAttributes[j].getValue());
    }
    catch (DataNotFoundException dnfe)
    {
    }
    catch (Exception e)
    {
    }
  }
}
