/*
 * Reads the group array from an executed group search so that CommandParser can dedupe and trim
 * it.
 */
package com.vmware.vim.sso.admin.server.ims.impl.lookup.principal;

import com.rsa.admin.SearchGroupsCommand;
import com.rsa.admin.data.GroupDTO;

final class SearchGroupsCommandParser extends CommandParser<SearchGroupsCommand, GroupDTO> {
   public SearchGroupsCommandParser() {
      super(GroupDTO.class);
   }

   @Override
   protected GroupDTO[] getResult(SearchGroupsCommand command) {
      return command.getGroups();
   }
}
