/*
 * Pulls the SolutionDTO array out of an executed SearchSolutionsCommand and gives
 * SolutionDTO.class to the CommandParser base.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.riat.admin.SearchSolutionsCommand;
import com.rsa.riat.admin.data.SolutionDTO;

final class SearchSolutionsCommandParser extends CommandParser<SearchSolutionsCommand, SolutionDTO> {
   public SearchSolutionsCommandParser() {
      super(SolutionDTO.class);
   }

   @Override
   protected SolutionDTO[] getResult(SearchSolutionsCommand command) {
      return command.getSolutions();
   }

}
