/*
 * Holds descriptive details of one person user: a description, email address, first name and last
 * name. Every property is marked @optional, so any of the four strings may be null, and the no-arg
 * constructor leaves all of them null. The fields are public and are also exposed through getters
 * and setters that store and return the value unchanged, with no format check on the email
 * address.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Describes an SSO Administration person user / user's information.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPersonDetails")
@data
@propertyOrder({"description", "emailAddress", "firstName", "lastName"})

public class PersonDetails extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Description of the administration person user.
    */
    public String description;
    /**
    * Email address of the administration person user.
    */
    public String emailAddress;
    /**
    * First name of the administration person user.
    */
    public String firstName;
    /**
    * Last name of the administration person user.
    */
    public String lastName;

    public PersonDetails() { }

    // Takes four String parameters in @propertyOrder order; because all share one type, swapping
    // firstName and lastName still compiles and is stored swapped.
    public PersonDetails(String description,String emailAddress,String firstName,String lastName) {
        this.description = description;
        this.emailAddress = emailAddress;
        this.firstName = firstName;
        this.lastName = lastName;
    }
    @optional @versionClass(version1.class)
    public String getDescription() {
        return description;
    }
    @optional @versionClass(version1.class)
    public void setDescription(String description) {
        this.description = description;    }
    
    @optional @versionClass(version1.class)
    public String getEmailAddress() {
        return emailAddress;
    }
    @optional @versionClass(version1.class)
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;    }
    
    @optional @versionClass(version1.class)
    public String getFirstName() {
        return firstName;
    }
    @optional @versionClass(version1.class)
    public void setFirstName(String firstName) {
        this.firstName = firstName;    }
    
    @optional @versionClass(version1.class)
    public String getLastName() {
        return lastName;
    }
    @optional @versionClass(version1.class)
    public void setLastName(String lastName) {
        this.lastName = lastName;    }
    
    public String toString() {
        // Capacity 160 is only a hint; longer content just makes the builder grow.
        StringBuilder objString = new StringBuilder(160);

        objString.append("com.vmware.vim.binding.sso.admin.PersonDetails");
        objString.append(":\n");
        objString.append("description = ");
        objString.append(this.description);
        objString.append(",\n");
        objString.append("emailAddress = ");
        objString.append(this.emailAddress);
        objString.append(",\n");
        objString.append("firstName = ");
        objString.append(this.firstName);
        objString.append(",\n");
        objString.append("lastName = ");
        objString.append(this.lastName);
        objString.append("\n");
        objString.append("inherited from ");
        // Each field is followed by ",\n" except the last, which ends with "\n" before the
        // inherited text. For example, with only firstName set to "alpha", the lines read
        // description = null, emailAddress = null, firstName = alpha, lastName = null.
        objString.append(super.toString());

        return objString.toString();
    }
}
