package com.rsa.authmgr.admin.ctkip.data;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CTKIPConnectionInfo implements Serializable
{
    private static final long serialVersionUID = -6753834880215850351L;

    /**
     * serviceAddress - The context root of the CTKIP endpoint.
     */
    private String ctkipServiceAddress;

    /**
     * ctkipServerProtocol - The address protocol for the CTKIP endpoint.
     * Sample: "http" or "https"
     */
    private String ctkipServerProtocol;

    /**
     * ctkipServerFQDN - The fully-qualified domain name of the
     * CTKIP endpoint.
     */
    private String ctkipServerFQDN;

    /**
     * ctkipServerPort - The port of the CTKIP endpoint.
     */
    private String ctkipServerPort;

    private int ctkipActivationCodeLifetime;

    private String baseCtKipTriggerURL;

    private String activationCode;

    /**
     * Set code to null.
     */
    public CTKIPConnectionInfo()
    {
        activationCode = null;
    }

    /**
     * Set activation code.
     * @param activationCode
     */
    public CTKIPConnectionInfo(String activationCode)
    {
        super();
        this.activationCode = activationCode;
    }

    /**
     * Set the base path for the CT-KIP trigger URL.
     * @param baseCtKipTriggerURL - a base CT-KIP trigger URL
     * which doesn't contain server protocol, server FQDN, port,
     * or activation code.
     */
    public void setBaseCtKipTriggerURL(String baseCtKipTriggerURL)
    {
        this.baseCtKipTriggerURL = baseCtKipTriggerURL;
    }

    /**
     * @return the base CT-KIP trigger URL
     */
    public String getBaseCtKipTriggerURL()
    {
        return baseCtKipTriggerURL;
    }

    /**
     * Generate the URL to be displayed to the user for activation.
     * @return - a fully-formatted URL which includes the serviceAddress
     * and activation code.
     */
    public String generateCtKipTriggerURL()
    {
        if (activationCode == null)
        {
            return "Activation Code null";
        }

        StringBuilder urlBuilder = new StringBuilder(256);
        urlBuilder.append(this.ctkipServerProtocol)
            .append("://")
            .append(this.ctkipServerFQDN)
            .append(":")
            .append(this.ctkipServerPort)
            .append(baseCtKipTriggerURL);

        if (baseCtKipTriggerURL.indexOf("?") < 0)
        {
            urlBuilder.append("?");
        }
        else
        {
            urlBuilder.append("&");
        }
        urlBuilder.append("authcode=")
            .append(this.activationCode);

        urlBuilder.append("&url=")
            .append(generateCtkipServiceAddress());

        return urlBuilder.toString();
    }

    /**
     * Generate a CT-KIP URL from a URL pattern, using the activation
     * code of this object.
     * @param urlPattern - The URL pattern; '${ACTIVATION_CODE}' marks
     * the place of the activation code.
     * @param replaceUnknownWithEmpty - see
     * {@link #generateCustomCtKipURL(String, String, boolean)}
     * @return the custom URL
     */
    public String generateCustomCtKipURL(String urlPattern, boolean replaceUnknownWithEmpty)
    {
        return generateCustomCtKipURL(urlPattern, getActivationCode(),
            replaceUnknownWithEmpty);
    }

    /**
     *
     * @param urlPattern String representing custom URL into which activation code is to be placed
     * @param activationCode String representing activation code
     * @param replaceUnknownWithEmpty when false and the pattern has no 'authcode=' parameter,
     *        parameters holding '${ACTIVATION_CODE}' are removed instead of filled in
     * @return the custom URL
     */
    public String generateCustomCtKipURL(String urlPattern, String activationCode,
        boolean replaceUnknownWithEmpty)
    {
        // Substitute the server address parts.
        String url = urlPattern
            .replaceAll("\\$\\{PROTOCOL\\}", this.getCtkipServerProtocol())
            .replaceAll("\\$\\{FQDN\\}", this.getCtkipServerFQDN())
            .replaceAll("\\$\\{PORT\\}", this.getCtkipServerPort());

        if(!replaceUnknownWithEmpty && urlPattern.indexOf("authcode=")==-1)
        {
            // Remove every parameter whose value is the activation code placeholder
            Pattern pattern = Pattern.compile("([\\?\\&]{1})\\w+=\\$\\{ACTIVATION_CODE\\}(&{0,1})");
            Matcher matcher = pattern.matcher(url);
            StringBuffer buffer = new StringBuffer(url.length());

            while(matcher.find()) {
                if(matcher.group(2).length() > 0) {
                    matcher.appendReplacement(buffer, "$1");
                } else {
                    matcher.appendReplacement(buffer, "");
                }

            }
            matcher.appendTail(buffer);

            url = buffer.toString();
        }
        else
        {
            url = url.replaceAll("\\$\\{ACTIVATION_CODE\\}",
                activationCode);
        }

        return url;
    }


    /**
     * Creates a string representing CT-KIP address
     * @return - a fully-formatted URL which includes the serviceAddress
     */
    public String generateCtkipServiceAddress()
    {
        return new StringBuilder(String.valueOf(this.ctkipServerProtocol)).
            append("://")
            .append(this.ctkipServerFQDN)
            .append(":")
            .append(this.ctkipServerPort)
            .append(this.ctkipServiceAddress).toString();
    }

    /**
     * @return - the service address of the CTKIP endpoint.
     */
    public String getCtkipServiceAddress()
    {
        return ctkipServiceAddress;
    }

    /**
     * @param ctkipServiceAddress - the service address of the CTKIP endpoint.
     */
    public void setCtkipServiceAddress(String ctkipServiceAddress)
    {
        this.ctkipServiceAddress = ctkipServiceAddress;
    }

    /**
     * @return - the activation code for the user.
     */
    public String getActivationCode()
    {
        return activationCode;
    }

    /**
     * @param code - the activation code for the user.
     */
    public void setActivationCode(String code)
    {
        this.activationCode = code;
    }

    /**
     * @return - The address protocol for the CTKIP endpoint.
     */
    public String getCtkipServerProtocol()
    {
        return ctkipServerProtocol;
    }

    /**
     * @param ctkipServerProtocol - The address protocol for the CTKIP endpoint.
     */
    public void setCtkipServerProtocol(String ctkipServerProtocol)
    {
        this.ctkipServerProtocol = ctkipServerProtocol;
    }

    /**
     * @return - The fully-qualified domain name for the CTKIP endpoint.
     */
    public String getCtkipServerFQDN()
    {
        return ctkipServerFQDN;
    }

    /**
     * @param ctkipServerFQDN - The fully-qualified domain name for the CTKIP endpoint.
     */
    public void setCtkipServerFQDN(String ctkipServerFQDN)
    {
        this.ctkipServerFQDN = ctkipServerFQDN;
    }

    /**
     * @return - The port number for the CTKIP endpoint.
     */
    public String getCtkipServerPort()
    {
        return ctkipServerPort;
    }

    /**
     * @param ctkipServerPort - The port number for the CTKIP endpoint.
     */
    public void setCtkipServerPort(String ctkipServerPort)
    {
        this.ctkipServerPort = ctkipServerPort;
    }

    /**
     * @return - The CT-KIP activation code lifetime.
     */
    public int getCtkipActivationCodeLifetime()
    {
        return ctkipActivationCodeLifetime;
    }

    /**
     * @param ctkipActivationCodeLifetime - The CT-KIP activation code
     * lifetime.
     */
    public void setCtkipActivationCodeLifetime(int ctkipActivationCodeLifetime)
    {
        this.ctkipActivationCodeLifetime = ctkipActivationCodeLifetime;
    }

}
