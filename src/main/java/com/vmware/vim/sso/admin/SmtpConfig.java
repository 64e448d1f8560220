package com.vmware.vim.sso.admin;

/**
 * The SMTP server the server mails through.
 */
public final class SmtpConfig {
   private final String _host;
   private final int _port;
   private final boolean _authenticate;
   private final String _user;
   /**
    * The array is stored as given, not copied, so a caller who changes or clears it afterwards
    * changes this config's password.
    */
   private final char[] _password;

   public SmtpConfig(String host, int port, boolean authenticate, String user, char[] password) {
      _host = host;
      _port = port;
      _authenticate = authenticate;
      _user = user;
      _password = password;
   }

   public String getHost() {
      return _host;
   }

   public int getPort() {
      return _port;
   }

   public boolean isAuthenticate() {
      return _authenticate;
   }

   public String getUser() {
      return _user;
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   public char[] getPassword() {
      return _password;
   }
}
