/*
 * Command exception that carries only a message; ImportFullDataCommand throws it in place of the
 * platform UnsupportedOperationException.
 */
package com.vmware.vim.sso.replication.attended.cmd;

import com.rsa.command.CommandException;

public final class UnsupportedOperationException extends CommandException {

   private static final long serialVersionUID = 1881275389172747067L;

   public UnsupportedOperationException(String message) {
      super(message, null, new Object[0]);
   }
}
