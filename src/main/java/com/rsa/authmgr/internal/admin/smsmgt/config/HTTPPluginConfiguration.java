package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.rsa.ims.security.certmanager.StoredCertificate;

/**
 * HTTP Plugin Configuration.
 */
public class HTTPPluginConfiguration {
    /**
     * Every field starts null, including the boxed Integer and Boolean ones. Callers must treat
     * null as not configured, not as zero or false.
     */
    private StoredCertificate certificate;
    private Boolean isShutdownConnection;
    private String baseURL;
    private Integer connectionTimeout;
    private String httpMethod;
    private String parameters;
    private String requestBody;
    private String password;
    private String proxyHost;
    private String proxyPassword;
    private Integer proxyPort;
    private String proxyUser;
    /**
     * responseFormat and successStatusCode are held as Object. Callers cast them to the type they
     * expect, and a mismatch shows up only at that cast.
     */
    private Object responseFormat;
    private Object successStatusCode;
    private String user;

    public String getBaseURL() {
        return baseURL;
    }

    public StoredCertificate getCertificate() {
        return certificate;
    }

    /**
     * Null when no timeout was set. Unboxing it straight into an int throws NullPointerException.
     */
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

    public String getProxyHost() {
        return proxyHost;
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

    public String getPassword() {
        return password;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setCertificate(StoredCertificate certificate) {
        this.certificate = certificate;
    }

    /**
     * This class has no setter for the flag, so a new instance always returns null here.
     */
    public Boolean getIsShutdownConnection() {
        return isShutdownConnection;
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

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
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
