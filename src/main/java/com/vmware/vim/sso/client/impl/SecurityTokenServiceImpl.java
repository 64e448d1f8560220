package com.vmware.vim.sso.client.impl;

import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Token service client speaking WS-Trust 1.3 over SOAP 1.1: issues a RequestSecurityToken with the
 * user's name and password in a WS-Security UsernameToken and checks the issued assertion.
 */
public final class SecurityTokenServiceImpl implements SecurityTokenService {

   private static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
   private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
   private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
   private static final String WSSE_NS =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
   private static final String WSU_NS =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
   private static final String PASSWORD_TEXT =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";
   private static final String ISSUE_ACTION = WST_NS + "/RST/Issue";

   private final SecurityTokenServiceConfig _config;
   private final KeyStore _trustStore;

   public SecurityTokenServiceImpl(SecurityTokenServiceConfig config) {
      _config = config;
      // The trust store is built once here. When no trusted roots are configured it stays null,
      // and the platform default trust applies.
      _trustStore = config.getConnectionConfig().getTrustedRootCertificates() != null ? SslUtil
         .trustStore(config.getConnectionConfig().getTrustedRootCertificates()) : null;
   }

   @Override
   public SamlToken acquireToken(String username, String password, TokenSpec tokenSpec)
      throws TokenRequestRejectedException, CertificateValidationException, InvalidTokenException {
      if (username == null || password == null || tokenSpec == null) {
         throw new IllegalArgumentException("User name, password and token spec are required");
      }
      Date now = new Date();
      // Seconds become milliseconds, so a 3600-second lifetime puts Expires one hour after now.
      Date expires = new Date(now.getTime() + tokenSpec.getTokenLifetime() * 1000L);
      // The message timestamp expires 600000 ms (ten minutes) after creation, whatever token
      // lifetime is requested. User name and password are XML-escaped so characters like < or &
      // cannot break the envelope.
      String request = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\">"
         + "<soapenv:Header><wsse:Security xmlns:wsse=\"" + WSSE_NS + "\" xmlns:wsu=\"" + WSU_NS + "\">"
         + "<wsu:Timestamp><wsu:Created>" + format(now) + "</wsu:Created><wsu:Expires>"
         + format(new Date(now.getTime() + 600000L)) + "</wsu:Expires></wsu:Timestamp>"
         + "<wsse:UsernameToken><wsse:Username>" + StringEscapeUtils.escapeXml(username) + "</wsse:Username>"
         + "<wsse:Password Type=\"" + PASSWORD_TEXT + "\">" + StringEscapeUtils.escapeXml(password)
         + "</wsse:Password></wsse:UsernameToken></wsse:Security></soapenv:Header>"
         + "<soapenv:Body><wst:RequestSecurityToken xmlns:wst=\"" + WST_NS + "\" xmlns:wsu=\"" + WSU_NS + "\">"
         + "<wst:TokenType>" + SAML_NS + "</wst:TokenType>"
         + "<wst:RequestType>" + WST_NS + "/Issue</wst:RequestType>"
         + "<wst:Lifetime><wsu:Created>" + format(now) + "</wsu:Created><wsu:Expires>" + format(expires)
         + "</wsu:Expires></wst:Lifetime>"
         + "<wst:KeyType>" + WST_NS + "/Bearer</wst:KeyType>"
         + "</wst:RequestSecurityToken></soapenv:Body></soapenv:Envelope>";

      Document response = post(request);
      // A SOAP fault takes precedence over any assertion in the same response, and only the first
      // fault is reported.
      NodeList faults = response.getElementsByTagNameNS(SOAP_NS, "Fault");
      if (faults.getLength() > 0) {
         Element fault = (Element) faults.item(0);
         throw new TokenRequestRejectedException("The token request was rejected: " + childText(fault, "faultcode")
            + " " + childText(fault, "faultstring"));
      }
      // Only the first SAML assertion is used; it goes to the token factory together with the
      // configured signing certificates.
      NodeList assertions = response.getElementsByTagNameNS(SAML_NS, "Assertion");
      if (assertions.getLength() == 0) {
         throw new InvalidTokenException("The response holds no token");
      }
      return DefaultTokenFactory.createToken((Element) assertions.item(0), _config.getSigningCertificates());
   }

   private Document post(String request) throws CertificateValidationException {
      try {
         HttpURLConnection connection = (HttpURLConnection) _config.getConnectionConfig().getUrl().openConnection();
         // Key managers are null, so no client certificate is offered. The trust store and host
         // name verifier take effect only for HTTPS URLs.
         SslUtil.configure(connection, null, _trustStore, _config.getConnectionConfig().getHostnameVerifier());
         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
         // The WS-Trust Issue action is quoted, as SOAP 1.1 expects for the SOAPAction header.
         connection.setRequestProperty("SOAPAction", "\"" + ISSUE_ACTION + "\"");
         OutputStream out = connection.getOutputStream();
         try {
            out.write(request.getBytes("UTF-8"));
         } finally {
            out.close();
         }
         int status = connection.getResponseCode();
         // Statuses of 400 and above are read from the error stream, since SOAP faults arrive with
         // error statuses and getInputStream would throw.
         InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
         if (in == null) {
            throw new ServerCommunicationException("The token service answered with HTTP status " + status);
         }
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         try {
            byte[] buffer = new byte[8192];
            // Reads until end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0;) {
               body.write(buffer, 0, n);
            }
         } finally {
            in.close();
         }
         try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Doctype declarations are refused, so external entities in the answer are never
            // resolved. The parser is namespace aware so the namespace lookups in acquireToken
            // match.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body.toByteArray()));
         } catch (Exception e) {
            throw new ServerCommunicationException("Unreadable answer from the token service (HTTP status "
               + status + ")", e);
         }
      } catch (SSLHandshakeException e) {
         // This catch comes before IOException, which SSLHandshakeException extends, so a failed
         // handshake is reported as a certificate problem.
         throw new CertificateValidationException("The token service's certificate is not trusted", e);
      } catch (IOException e) {
         throw new ServerCommunicationException("Cannot reach the token service", e);
      }
   }

   private static String childText(Element parent, String localName) {
      // Looks up the child by plain tag name at any depth, since SOAP 1.1 faultcode and
      // faultstring are unqualified. A missing element gives an empty string.
      NodeList list = parent.getElementsByTagName(localName);
      return list.getLength() > 0 ? list.item(0).getTextContent() : "";
   }

   private static String format(Date date) {
      // A new formatter is made on each call because SimpleDateFormat is not thread safe. Times
      // are written in UTC with milliseconds and a literal Z.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      return format.format(date);
   }
}
