package com.vmware.vim.sso;

import java.io.Serializable;

/**
 * Identifies a principal (user or group) by its name and the domain it belongs to. Written as
 * <code>name@domain</code>.
 */
public final class PrincipalId implements Serializable {
   private static final long serialVersionUID = 1L;

   private final String _name;
   private final String _domain;

   public PrincipalId(String name, String domain) {
      _name = name;
      _domain = domain;
   }

   public String getName() {
      return _name;
   }

   public String getDomain() {
      return _domain;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof PrincipalId)) {
         return false;
      }
      PrincipalId other = (PrincipalId) obj;
      // String.valueOf maps a null part to "null". A null name therefore equals another null name,
      // and also equals the literal name "null".
      return String.valueOf(_name).equals(String.valueOf(other._name))
         && String.valueOf(_domain).equals(String.valueOf(other._domain));
   }

   @Override
   public int hashCode() {
      // Uses the same null mapping as equals, so equal ids hash alike; e.g. name "a", domain "b"
      // gives 97 * 31 + 98 = 3105.
      return String.valueOf(_name).hashCode() * 31 + String.valueOf(_domain).hashCode();
   }

   @Override
   public String toString() {
      return _name + "@" + _domain;
   }
}
