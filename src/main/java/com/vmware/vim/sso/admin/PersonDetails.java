package com.vmware.vim.sso.admin;

/**
 * Details of a person user; every field may be null. Built with {@link Builder}.
 */
public final class PersonDetails {
   private final String _description;
   private final String _emailAddress;
   private final String _firstName;
   private final String _lastName;

   /**
    * Private: instances come only from Builder.createPersonDetails.
    */
   private PersonDetails(String description, String emailAddress, String firstName, String lastName) {
      _description = description;
      _emailAddress = emailAddress;
      _firstName = firstName;
      _lastName = lastName;
   }

   public String getDescription() {
      return _description;
   }

   public String getEmailAddress() {
      return _emailAddress;
   }

   public String getFirstName() {
      return _firstName;
   }

   public String getLastName() {
      return _lastName;
   }

   @Override
   public String toString() {
      return String.format("description=%s, emailAddress=%s, firstName=%s, lastName=%s", _description,
         _emailAddress, _firstName, _lastName);
   }

   /**
    * Setters return this for chaining, and unset fields stay null. Each createPersonDetails call
    * copies the current values into a new object, so later builder changes do not affect details
    * already built.
    */
   public static final class Builder {
      private String _description;
      private String _emailAddress;
      private String _firstName;
      private String _lastName;

      public Builder setDescription(String description) {
         _description = description;
         return this;
      }

      public Builder setEmailAddress(String emailAddress) {
         _emailAddress = emailAddress;
         return this;
      }

      public Builder setFirstName(String firstName) {
         _firstName = firstName;
         return this;
      }

      public Builder setLastName(String lastName) {
         _lastName = lastName;
         return this;
      }

      public PersonDetails createPersonDetails() {
         return new PersonDetails(_description, _emailAddress, _firstName, _lastName);
      }
   }
}
