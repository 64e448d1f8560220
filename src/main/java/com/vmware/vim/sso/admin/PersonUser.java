package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A person user, with its details and whether its account is disabled or locked.
 */
public final class PersonUser extends Principal {
   /**
    * Details and the disabled and locked flags take no part in equality. A user whose state
    * changed still equals its earlier snapshot.
    */
   private final PersonDetails _details;
   private final boolean _disabled;
   private final boolean _locked;

   /**
    * disabled comes before locked; both are booleans, so swapping them still compiles.
    */
   public PersonUser(PrincipalId id, PrincipalId alias, PersonDetails details, boolean disabled, boolean locked) {
      super(id, alias);
      _details = details;
      _disabled = disabled;
      _locked = locked;
   }

   public PersonDetails getDetails() {
      return _details;
   }

   public boolean isDisabled() {
      return _disabled;
   }

   public boolean isLocked() {
      return _locked;
   }

   @Override
   public String toString() {
      return String.format("PersonUser [id=%s, alias=%s, details={%s}, disabled=%b, locked=%b]", getId(), getAlias(),
         _details, _disabled, _locked);
   }
}
