/*
 * Stand-in for the client of the web-service framework com.vmware.vim.vmomi (not to be had): makes
 * stubs of managed interfaces whose calls go, Java-serialized over HTTP(S) POST, to the adapter
 * servlet at the server's address (see com.vmware.vim.vmomi.server.http.AdapterServlet), each with
 * the SAML token set on the client, and complete the call's future with the result or the fault.
 * The HTTP session (login) is kept between calls.
 */
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class Client {
   private final URI uri;
   private final SSLSocketFactory sslSocketFactory;
   private final HostnameVerifier hostnameVerifier;
   private volatile String samlToken;
   private volatile String sessionCookie;

   /**
    * @param uri address of the adapter servlet
    * @param sslSocketFactory for HTTPS; null for the default
    * @param hostnameVerifier for HTTPS; null for the default
    */
   public Client(URI uri, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
      this.uri = uri;
      this.sslSocketFactory = sslSocketFactory;
      this.hostnameVerifier = hostnameVerifier;
   }

   /** Sets the SAML token (XML) every later call carries; null for anonymous calls. */
   public void setSamlToken(String samlToken) {
      this.samlToken = samlToken;
   }

   public <T extends ManagedObject> T createStub(final Class<T> type, final ManagedObjectReference ref) {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            new InvocationHandler() {
               @Override
               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  if (method.getDeclaringClass() == Object.class) {
                     return method.invoke(this, args);
                  }
                  if ("_getRef".equals(method.getName())) {
                     return ref;
                  }
                  int n = args == null ? 0 : args.length;
                  Future<Object> future = null;
                  if (n > 0 && args[n - 1] instanceof Future) {
                     @SuppressWarnings("unchecked")
                     Future<Object> f = (Future<Object>) args[n - 1];
                     future = f;
                     n--;
                  }
                  Object[] callArgs = new Object[n];
                  if (n > 0) {
                     System.arraycopy(args, 0, callArgs, 0, n);
                  }
                  try {
                     Object result = call(ref.getValue(), method.getName(), callArgs);
                     if (future != null) {
                        future.set(result);
                     }
                  } catch (Exception e) {
                     if (future == null) {
                        throw e;
                     }
                     future.setException(e);
                  }
                  return null;
               }
            }));
   }

   private Object call(String moId, String methodName, Object[] args) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
      if (connection instanceof HttpsURLConnection) {
         if (sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
         }
         if (hostnameVerifier != null) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
         }
      }
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
      if (sessionCookie != null) {
         connection.setRequestProperty("Cookie", sessionCookie);
      }
      OutputStream out = connection.getOutputStream();
      try {
         ObjectOutputStream oos = new ObjectOutputStream(out);
         oos.writeObject(new Object[] { moId, methodName, args, samlToken });
         oos.flush();
      } finally {
         out.close();
      }
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
         throw new IOException("HTTP status " + connection.getResponseCode() + " from " + uri);
      }
      String cookie = connection.getHeaderField("Set-Cookie");
      if (cookie != null) {
         sessionCookie = cookie.split(";", 2)[0];
      }
      InputStream in = connection.getInputStream();
      try {
         Object[] reply = (Object[]) new ObjectInputStream(in).readObject();
         if (Boolean.TRUE.equals(reply[0])) {
            return reply[1];
         }
         throw (Exception) reply[1];
      } finally {
         in.close();
      }
   }

   /** Forgets the session and the token. */
   public void shutdown() {
      sessionCookie = null;
      samlToken = null;
   }
}
