package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * A solution (service) user, known by its certificate.
 */
public final class SolutionUser extends Principal {
   private final SolutionDetails _details;
   private final boolean _disabled;

   public SolutionUser(PrincipalId id, SolutionDetails details, boolean disabled) {
      // The second Principal argument is always null for a solution user.
      super(id, null);
      _details = details;
      _disabled = disabled;
   }

   public SolutionDetails getDetails() {
      return _details;
   }

   public boolean isDisabled() {
      return _disabled;
   }

   @Override
   public String toString() {
      // The details print through SolutionDetails.toString, so only the certificate subject
      // appears.
      return String.format("SolutionUser [id=%s, details={%s}, disabled=%b]", getId(), _details, _disabled);
   }
}
