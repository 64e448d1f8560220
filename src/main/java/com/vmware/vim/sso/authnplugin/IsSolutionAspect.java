package com.vmware.vim.sso.authnplugin;

import com.rsa.ims.admin.Principal;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * This is an aspect responsible to fetch the `isSolution' attribute.
 * When the <code>FetchUserAttributes</code> plugin API is invoked, the aspect adds the isSolution attribute to the
 * already retrieved attributes.
 * <p>
 * The new attribute's name is: <code>http://vmware.com/schemas/attr-names/2011/07/isSolution</code> and its content
 * is <code>true</code> if the user is a solution user and <code>false</code> otherwise.
 */
@Aspect
public class IsSolutionAspect {
   private static final Log  log                   = LogFactory.getLog(IsSolutionAspect.class);

   private static final String ATTRIBUTE_NAME = "http://vmware.com/schemas/attr-names/2011/07/isSolution";
   private static final String ATTRIBUTE_FRIENDLY_NAME = "isSolution";
   private static final String ATTRIBUTE_NAME_FORMAT = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";

   public IsSolutionAspect() {
      log.info("<init>");
   }

   /**
    * Wraps every FetchUserAttributes.fetch(Principal) call, so the extra attribute is added after
    * the original lookup has run.
    */
   @Around("execution(com.rsa.riat.ws.security.trust.authn.AttributeInfo[] com.rsa.riat.utils.FetchUserAttributes.fetch(com.rsa.ims.admin.Principal))")
   public Object onFetchUserAttributes(ProceedingJoinPoint pjp) throws Throwable {
      // The pointcut matches a single Principal argument, so index 0 is always that principal.
      Principal principal = (Principal)pjp.getArgs()[0];

      // The original fetch runs first; its result may be null, which the helper below treats as an
      // empty array.
      AttributeInfo[] attributes = (AttributeInfo[]) pjp.proceed();

      // Only an exuid exactly equal to "solution" marks a solution user; a null exuid yields
      // false, not an exception.
      String exuid = principal.getExuid();
      // If the user is a solution user then set isSolution attribute to ``true'',
      // otherwise set to ``false''
      boolean isSolution = "solution".equals(exuid);

      attributes = addTheIsSolutionAttribute(attributes, isSolution);

      return attributes;
   }

   /**
    * "Adds" (or set if exists) isSolution to the <code>attributes</code>, if needed.
    * @param attributes
    * @param isSolution the isSolution attribute's value
    * @return an array with the same elements as the given <code>attributes</code> with the addition of
    * the isSolution attribute if it doesn't exist (or set again if exists with a different value);
    * it uses the given <code>attributes</code> if it is safe, or creates a new one otherwise
    */
   private static AttributeInfo[] addTheIsSolutionAttribute(AttributeInfo[] attributes, boolean isSolution) {
      AttributeInfo ourAttribute = new AttributeInfo(ATTRIBUTE_NAME,
            new String[] {String.valueOf(isSolution)},
            ATTRIBUTE_FRIENDLY_NAME,
            ATTRIBUTE_NAME_FORMAT);

      // One slot more than the input leaves room to append the attribute; a null input gives a
      // one-element array holding only isSolution.
      int newLength = (null == attributes) ? 1 : attributes.length + 1;
      AttributeInfo[] replacedAttributes = new AttributeInfo[newLength];
      if (null != attributes) {
         // check that the given array doesn't already contain isSolution
         for (int i = 0; i < attributes.length; ++i) {
            AttributeInfo attributeInfo = attributes[i];
            // This assumes no null elements in the array; a null entry would throw here.
            if (ATTRIBUTE_NAME.equals(attributeInfo.getName())) {
               log.debug("Attributes for current call already contain isSolution attribute.");
               // Only an entry with a differing value is overwritten, and it is replaced in place
               // in the caller's array.
               if (!areEqual(attributes[i], ourAttribute)) {
                  log.debug("Attribute isSolution found differs from the expected. " +
                  		"Found " + toString(attributes[i]) + ", expected " + toString(ourAttribute));
                  attributes[i] = ourAttribute;
               }
               // Returning the same array when the attribute already exists keeps it from being
               // duplicated.
               return attributes;
            }
         }
         // The ``attributes'' array does not have the isSolution attribute yet,
         // so copy its elements into the larger array.
         System.arraycopy(attributes, 0, replacedAttributes, 0, attributes.length);
      }
      // The new attribute always goes in the last slot, after the copied originals.
      replacedAttributes[newLength -1] = ourAttribute;
      return replacedAttributes;
   }

   private static String toString(AttributeInfo attribute) {
      // Prints the values array's default toString, not its elements.
      return null == attribute ? "null" : ""+ attribute.getValues();
   }

   /**
    * Compares only the friendly name and the first value; the attribute name was already matched
    * by the caller.
    */
   private static boolean areEqual(AttributeInfo ai1, AttributeInfo ai2) {
      if (ai1 == ai2)   return true;

      if (null == ai1 || null == ai2)   return false;

      // Assumes ai1 has a non-null friendly name.
      if (!ai1.getFriendlyName().equals(ai2.getFriendlyName()))   return false;

      final Object[] values1 = ai1.getValues();
      final Object[] values2 = ai2.getValues();

      if (values1 == values2)   return true;
      if (null == values1 || null == values2) return false;
      if (values1.length != values2.length)   return false;

      // The attribute built here always has exactly one value, so only index 0 is compared below.
      assert (1 == values1.length);

      final Object values10 = values1[0];
      final Object values20 = values2[0];

      if (values10 == values20)
         return true;

      if (null == values10 || null == values20)
         return false;

      return values10.equals(values20);
   }
}
