/*
 * Axis SOAP servlet that answers GET only for WSDL requests, copies a dotNetMode init parameter
 * into the Axis engine options at startup, and picks the HTTP status for SOAP faults by their
 * fault code.
 */
package com.rsa.webservice.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisFault;
import org.apache.axis.transport.http.AxisServlet;

public class IMSAxisServlet extends AxisServlet {

    public static final String INIT_PROPERTY_DOT_NET_MODE = "ims.webservices.dotNetMode";

    /**
     * Generated the serial UID for this servlet
     */
    private static final long serialVersionUID = 1039764218546788380L;

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
        IOException {
        String query = request.getQueryString();

        // Only a query string of exactly "wsdl" is passed to Axis; "WSDL", "wsdl&x=1" or no query
        // at all fall through.
        if (query != null && query.equals("wsdl")) {
            super.doGet(request, response);
            return;
        }

        // Every other GET gets a 404 status with no body.
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    public void init() throws ServletException {
        super.init();

        try {
            String dotNetMode = getInitParameter(INIT_PROPERTY_DOT_NET_MODE);
            // The value is passed on unchanged, so it is null when the init parameter is absent;
            // any failure here aborts servlet startup.
            getEngine().setOption(INIT_PROPERTY_DOT_NET_MODE, dotNetMode);
        }
        catch (Exception ex) {
            throw new ServletException("Failed to get AxisEngine", ex);
        }
    }

    protected int getHttpServletResponseStatus(AxisFault axisFault) {
        // A fault code whose local part starts with Server.Unauth, such as Server.Unauthorized,
        // maps to 401; any other fault is answered with 200.
        if (axisFault.getFaultCode().getLocalPart().startsWith("Server.Unauth")) {
            return HttpServletResponse.SC_UNAUTHORIZED;
        }
        return HttpServletResponse.SC_OK;
    }

}
