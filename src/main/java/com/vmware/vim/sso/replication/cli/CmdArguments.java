/*
 * Plain holder filled by Main.parseCmdLine and read by the import and export commands.
 */
package com.vmware.vim.sso.replication.cli;

final class CmdArguments
{
   boolean exportMode;
   String file;
   String userName;
   String userPass;
}
