package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Password expiration notification settings.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPasswordExpirationConfig")
@data
@propertyOrder({"emailNotificationEnabled", "emailFrom", "emailSubject", "notificationDays"})
public class PasswordExpirationConfig extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Whether users are mailed before their password expires.
    */
    public boolean emailNotificationEnabled;
    /**
    * Sender address of the mails.
    */
    public String emailFrom;
    /**
    * Subject of the mails.
    */
    public String emailSubject;
    /**
    * Days before expiration on which a mail is sent.
    */
    public int[] notificationDays;

    // emailNotificationEnabled is a primitive, so it starts false and always has a value. The
    // other three fields start null, and all three are optional.
    public PasswordExpirationConfig() { }

    // The array is stored by reference, not copied. Writes the caller makes to it later change
    // this config's days.
    public PasswordExpirationConfig(boolean emailNotificationEnabled,String emailFrom,String emailSubject,int[] notificationDays) {
        this.emailNotificationEnabled = emailNotificationEnabled;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.notificationDays = notificationDays;
    }
    @versionClass(version1.class)
    public boolean isEmailNotificationEnabled() {
        return emailNotificationEnabled;
    }
    @versionClass(version1.class)
    public void setEmailNotificationEnabled(boolean emailNotificationEnabled) {
        this.emailNotificationEnabled = emailNotificationEnabled;
    }
    @optional @versionClass(version1.class)
    public String getEmailFrom() {
        return emailFrom;
    }
    @optional @versionClass(version1.class)
    public void setEmailFrom(String emailFrom) {
        this.emailFrom = emailFrom;
    }
    @optional @versionClass(version1.class)
    public String getEmailSubject() {
        return emailSubject;
    }
    @optional @versionClass(version1.class)
    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }
    // null means no days are given. An empty array is a different value, and this class keeps it
    // unchanged. The order and any repeated entries are kept as passed.
    @list @optional @versionClass(version1.class)
    public int[] getNotificationDays() {
        return notificationDays;
    }
    @list @optional @versionClass(version1.class)
    public void setNotificationDays(int[] notificationDays) {
        this.notificationDays = notificationDays;
    }

    public String toString() {
        StringBuilder objString = new StringBuilder(200);
        objString.append("com.vmware.vim.binding.sso.admin.PasswordExpirationConfig");
        objString.append(":\n");
        objString.append("emailNotificationEnabled = ");
        objString.append(this.emailNotificationEnabled);
        objString.append(",\n");
        objString.append("emailFrom = ");
        objString.append(this.emailFrom);
        objString.append(",\n");
        objString.append("emailSubject = ");
        objString.append(this.emailSubject);
        objString.append(",\n");
        objString.append("notificationDays = ");
        // Arrays.toString prints the array {30, 7, 1} as "[30, 7, 1]" and a null array as "null".
        // Appending the array itself would print its type and hash instead.
        objString.append(java.util.Arrays.toString(this.notificationDays));
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
