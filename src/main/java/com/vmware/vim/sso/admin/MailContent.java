package com.vmware.vim.sso.admin;

/**
 * A mail to send.
 */
public final class MailContent {
   private final String _from;
   private final String _to;
   private final String _subject;
   private final String _content;

   /**
    * All four parameters are Strings, so a swap still compiles; keep the from, to, subject,
    * content order at call sites.
    */
   public MailContent(String from, String to, String subject, String content) {
      _from = from;
      _to = to;
      _subject = subject;
      _content = content;
   }

   public String getFrom() {
      return _from;
   }

   public String getTo() {
      return _to;
   }

   public String getSubject() {
      return _subject;
   }

   public String getContent() {
      return _content;
   }
}
