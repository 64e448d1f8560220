/*
 * Hands the principal array of an executed principal search to CommandParser, which removes
 * repeated GUIDs and trims it to the limit.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.admin.SearchPrincipalsCommand;
import com.rsa.admin.data.PrincipalDTO;

final class SearchPrincipalsCommandParser extends CommandParser<SearchPrincipalsCommand, PrincipalDTO> {
   public SearchPrincipalsCommandParser() {
      super(PrincipalDTO.class);
   }

   @Override
   protected PrincipalDTO[] getResult(SearchPrincipalsCommand command) {
      return command.getPrincipals();
   }
}
