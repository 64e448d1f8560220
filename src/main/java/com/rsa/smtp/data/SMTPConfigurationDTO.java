package com.rsa.smtp.data;

import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;

/**
 * SMTPConfigurationDTO represents configuration of SMTP.
 */

public class SMTPConfigurationDTO implements Serializable {

    /**
     * The validation annotations sit on the getters rather than the fields, so a validator must
     * read through the getters.
     */
    private static final long serialVersionUID = 2155504969391835957L;
    private String host;
    private int port;
    private boolean authenticate;
    private String user;
    private String password;

    /**
     * Get the host
     * @return
     */
    @StringValidator(maximumLength = 255)
    public String getHost() {
        return host;
    }

    /**
     * Set the host
     * @param newHost
     */
    public void setHost(String newHost) {
        this.host = newHost;
    }

    /**
     * Set the SMTP port
     * @param newPort
     */
    public void setPort(int newPort) {
        this.port = newPort;
    }

    /**
     * Get the SMTP port
     * @return
     */
    @NumberRangeValidator(minimumValue = 0)
    public int getPort() {
        return this.port;
    }

    /**
     * Return the indication whether SMTP authentication is enabled
     * @return
     */
    public boolean isAuthenticate() {
        return this.authenticate;
    }

    /**
     * Enable/disable SMTP authentication
     * @param newAuthenticate
     */
    public void setAuthenticate(boolean newAuthenticate) {
        this.authenticate = newAuthenticate;
    }

    /**
     * Get the SMTP user name
     * @return
     */
    @StringValidator(maximumLength = 255)
    public String getUser() {
        return this.user;
    }

    /**
     * Set the SMTP user name
     * @param newUser
     */
    public void setUser(String newUser) {
        this.user = newUser;
    }

    /**
     * Get the SMTP user's password
     * @return
     */
    @StringValidator(maximumLength = 255)
    public String getPassword() {
        return this.password;
    }

    /**
     * Set the SMTP user's password
     * @param newPassword
     */
    public void setPassword(String newPassword) {
        this.password = newPassword;
    }
}
