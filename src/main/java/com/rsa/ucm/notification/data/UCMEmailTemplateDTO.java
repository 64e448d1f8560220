package com.rsa.ucm.notification.data;

/**
 * Data of UCM Email Template DTO as it is carried between the commands and the services.
 */
public class UCMEmailTemplateDTO implements java.io.Serializable {

    /**
     * Kept at 1; a changed value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String policyId;
    /**
     * Every field except policyId is typed Object, so the setters accept any value and callers
     * must cast what the getters return. Nothing here checks that to, cc or body are set.
     */
    private Object body;
    private Object cc;
    private Object subject;
    private Object templateID;
    private Object templateName;
    private Object tabID;
    private Object to;

    public Object getBody() {
        return body;
    }

    public Object getCc() {
        return cc;
    }

    public Object getSubject() {
        return subject;
    }

    public Object getTemplateID() {
        return templateID;
    }

    public Object getTemplateName() {
        return templateName;
    }

    public Object getTo() {
        return to;
    }

    public Object getTabID() {
        return tabID;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setCc(Object cc) {
        this.cc = cc;
    }

    public void setSubject(Object subject) {
        this.subject = subject;
    }

    public void setTemplateID(Object templateID) {
        this.templateID = templateID;
    }

    public void setTemplateName(Object templateName) {
        this.templateName = templateName;
    }

    public void setTabID(Object tabID) {
        this.tabID = tabID;
    }

    public void setTo(Object to) {
        this.to = to;
    }
}
