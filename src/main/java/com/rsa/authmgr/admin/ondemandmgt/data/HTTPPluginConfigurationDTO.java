package com.rsa.authmgr.admin.ondemandmgt.data;

import com.rsa.security.certmanager.CertificateDTO;

/**
 * Data of HTTP Plugin Configuration DTO as it is carried between the commands and the services.
 */
public class HTTPPluginConfigurationDTO implements java.io.Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable across builds as long as the field set keeps
     * its shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Must hold a Serializable value when set; otherwise writing this DTO fails with
     * NotSerializableException.
     */
    private CertificateDTO certificateDTO;
    /**
     * Both passwords are held as plain strings and are returned as stored.
     */
    private String password;
    private String proxyPassword;
    private boolean passwordAlreadySet;
    private boolean proxyPasswordAlreadySet;
    private String baseURL;
    /**
     * Boxed, so null can stand for "not given", which is distinct from zero.
     */
    private Integer connectionTimeout;
    private String httpMethod;
    private String parameters;
    private String requestBody;
    private String proxyHost;
    /**
     * Boxed like the timeout; null is distinct from port 0.
     */
    private Integer proxyPort;
    private String proxyUser;
    /**
     * Typed as Object, so any value is accepted and readers must cast. A non-null value must be
     * Serializable for the DTO to serialize.
     */
    private Object responseFormat;
    /**
     * Same rules as responseFormat: any type, cast on read, and Serializable when set.
     */
    private Object successStatusCode;
    private String user;

    public void setCertificateDTO(CertificateDTO certificateDTO) {
        this.certificateDTO = certificateDTO;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setPasswordAlreadySet(boolean passwordAlreadySet) {
        this.passwordAlreadySet = passwordAlreadySet;
    }

    public void setProxyPasswordAlreadySet(boolean proxyPasswordAlreadySet) {
        this.proxyPasswordAlreadySet = proxyPasswordAlreadySet;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public CertificateDTO getCertificateDTO() {
        return certificateDTO;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getParameters() {
        return parameters;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getPassword() {
        return password;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public Object getResponseFormat() {
        return responseFormat;
    }

    public Object getSuccessStatusCode() {
        return successStatusCode;
    }

    public String getUser() {
        return user;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public void setResponseFormat(Object responseFormat) {
        this.responseFormat = responseFormat;
    }

    public void setSuccessStatusCode(Object successStatusCode) {
        this.successStatusCode = successStatusCode;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
