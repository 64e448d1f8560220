/*
 * Stand-in for the HTTP endpoint of the web-service framework com.vmware.vim.vmomi (not to be had):
 * takes a call (managed object id, method name, arguments and optional SAML token, Java-serialized)
 * by POST, hands it to the AdapterServer bean of the web application's Spring context (init
 * parameter "adapterServer", default "adapterServer") and writes back the result or the fault.
 * The caller's session is kept in the HTTP session.
 */
package com.vmware.vim.vmomi.server.http;

import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.Request;
import com.vmware.vim.vmomi.server.common.TcpBindingInfo;
import com.vmware.vim.vmomi.server.session.Session;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class AdapterServlet extends HttpServlet {
   private static final long serialVersionUID = 1L;

   private static final String SESSION_KEY = AdapterServlet.class.getName() + ".session";

   /** Content type of calls and replies. */
   public static final String CONTENT_TYPE = "application/x-java-serialized-object";

   private AdapterServer adapterServer;

   @Override
   public void init() throws ServletException {
      String name = getInitParameter("adapterServer");
      adapterServer = (AdapterServer) WebApplicationContextUtils.getRequiredWebApplicationContext(
            getServletContext()).getBean(name != null ? name : "adapterServer");
   }

   @Override
   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      Object[] call;
      try {
         call = (Object[]) new ObjectInputStream(req.getInputStream()).readObject();
      } catch (ClassNotFoundException e) {
         resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
         return;
      }
      HttpSession httpSession = req.getSession(true);
      Session session;
      synchronized (httpSession) {
         session = (Session) httpSession.getAttribute(SESSION_KEY);
         if (session == null || session.isClosed()) {
            session = new Session();
            httpSession.setAttribute(SESSION_KEY, session);
         }
      }
      Request request = new Request(new TcpBindingInfo(new InetSocketAddress(req.getRemoteAddr(), req
            .getRemotePort())), (String) call[3]);
      Object[] reply;
      try {
         reply = new Object[] { Boolean.TRUE,
               adapterServer.invoke((String) call[0], (String) call[1], (Object[]) call[2], request, session) };
      } catch (MethodFault fault) {
         reply = new Object[] { Boolean.FALSE, fault };
      } catch (Exception e) {
         // only faults travel back; anything else is reported as a runtime fault
         RuntimeFault fault = new RuntimeFault();
         fault.setMessage(String.valueOf(e));
         reply = new Object[] { Boolean.FALSE, fault };
      }
      resp.setContentType(CONTENT_TYPE);
      ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
      out.writeObject(reply);
      out.flush();
   }
}
