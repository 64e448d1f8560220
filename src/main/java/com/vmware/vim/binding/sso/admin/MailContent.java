package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The email content.
 * Specifies the message to send in an alert email message.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminMailContent")
@data
@propertyOrder({"from", "to", "subject", "content"})

public class MailContent extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Specifies the email address from which notification is sent.
    * 
    * Note: there is no automatic check that the email address is syntactically valid.
    */
    public String from;
    /**
    * Specifies the email address to which an alert email message is sent.
    * 
    * Note: there is no automatic check that the email address is syntactically valid.
    */
    public String to;
    /**
    * Specifies the subject of the email alert.
    * 
    * Note: there is no automatic check that the content matches any expectations.
    */
    public String subject;
    /**
    * Specifies the content of the email alert.
    * 
    * Note: there is no automatic check that the content meets any expectations.
    */
    public String content;

    // All four fields start null, and no field here is marked optional, so each is expected to be
    // set before use.
    public MailContent() { }

    // Arguments follow propertyOrder; from and to are both strings, so swapping them compiles
    // silently.
    public MailContent(String from,String to,String subject,String content) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.content = content;
    }
    // The address is stored exactly as given with no syntax check, as the field comment notes.
    @versionClass(version1.class)
    public String getFrom() {
        return from;
    }
    @versionClass(version1.class)
    public void setFrom(String from) {
        this.from = from;    }
    
    @versionClass(version1.class)
    public String getTo() {
        return to;
    }
    @versionClass(version1.class)
    public void setTo(String to) {
        this.to = to;    }
    
    @versionClass(version1.class)
    public String getSubject() {
        return subject;
    }
    @versionClass(version1.class)
    public void setSubject(String subject) {
        this.subject = subject;    }
    
    @versionClass(version1.class)
    public String getContent() {
        return content;
    }
    @versionClass(version1.class)
    public void setContent(String content) {
        this.content = content;    }
    
    public String toString() {
        StringBuilder objString = new StringBuilder(160);

        objString.append("com.vmware.vim.binding.sso.admin.MailContent");
        objString.append(":\n");
        objString.append("from = ");
        objString.append(this.from);
        objString.append(",\n");
        objString.append("to = ");
        objString.append(this.to);
        objString.append(",\n");
        objString.append("subject = ");
        objString.append(this.subject);
        objString.append(",\n");
        objString.append("content = ");
        // The whole message body is written into the string, so logging this object prints the
        // full email content.
        objString.append(this.content);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());

        return objString.toString();
    }
}
