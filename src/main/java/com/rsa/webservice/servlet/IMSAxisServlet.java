/*
 * Extends the Axis servlet in three ways. GET requests return only the WSDL. Initialisation
 * installs a SAX parser factory with external entities disabled and copies the .NET mode init
 * parameter into the engine options. Faults whose code marks an unauthorised server error are
 * mapped to HTTP 401.
 */
package com.rsa.webservice.servlet;

import com.rsa.webservice.xml.DisabledExternalEntitySAXParserFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.transport.http.AxisServlet;
import org.apache.axis.utils.XMLUtils;

public class IMSAxisServlet extends AxisServlet {
    private static final long serialVersionUID = 1039764218546788380L;

    public static final String INIT_PROPERTY_DOT_NET_MODE = "ims.webservices.dotNetMode";


    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        String query = request.getQueryString();
        // The query must be exactly "wsdl", so "WSDL" or "wsdl&x=1" gets a 404.
        if ((query != null) &&
                (query.equals("wsdl")))
        {
            // Only the WSDL may be retrieved via GET.
            super.doGet(request, response);
        } else {
            // Any other GET request is answered with 404.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Set the JAXP newDocumentBuilderXXX() SAXParserFactories to namespace aware mode
     */
    @Override
    public void init() throws ServletException {
        // The parent init runs first so that getEngine below has an engine to return.
        super.init();
        // Remove  the external dtd and entities access.
        XMLUtils.initSAXFactory(DisabledExternalEntitySAXParserFactory.class.getName(), true, false);
        
        try {
			String dotNetMode = this.getInitParameter(INIT_PROPERTY_DOT_NET_MODE);
			// If the init parameter is absent, getInitParameter yields null and null is stored as
			// the option value.
			this.getEngine().setOption(INIT_PROPERTY_DOT_NET_MODE, dotNetMode);			
			
		} catch (Exception e) {

			throw new ServletException("Failed to get AxisEngine", e);
		}
    }
    
    
    /**
     * A fault code local part such as "Server.Unauthorized" gives 401; any other fault gives 200.
     */
    protected int getHttpServletResponseStatus(AxisFault af) {
        QName qname = af.getFaultCode();
        if (qname.getLocalPart().startsWith("Server.Unauth")) {
            return HttpServletResponse.SC_UNAUTHORIZED;
        }
        return HttpServletResponse.SC_OK;
    }
    
   
    
}
