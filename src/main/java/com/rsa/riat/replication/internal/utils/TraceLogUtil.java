package com.rsa.riat.replication.internal.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * This class is used to provide formatting for trace log messages.
 */

public abstract class TraceLogUtil {

   public static final String NL = System.getProperty("line.separator");

   private TraceLogUtil() {
      // prevent instantiation
   }

   /**
    * Formats the class, method signature and parameters of an action.
    *
    * @param sb         the {@code StringBuilder} object to write formatted string
    * @param className  the class name of the action
    * @param methodSig  the method signature of the action method
    * @param parameters the parameters provided to the action
    * @return the reference to the {@code StringBuilder} passed in
    */
   public static StringBuilder formatAction(StringBuilder sb, String className, String methodSig, Object[] parameters) {
      sb.append("  Class: ").append(className).append(NL);
      // Drops the throws clause, so "void f(int) throws IOException" becomes "void f(int)".
      sb.append("  Method: ").append(methodSig.replaceAll("\\) throws .*$", ")")).append(NL); // strip out exceptions thrown
      sb.append("  Parameters:").append(NL);
      // parameters must not be null, but its elements may be.
      for (int i = 0; i < parameters.length; i++) {
         // Arrays are expanded one level only, with each element on its own line as "(i) [j]".
         // Nested arrays inside them are not expanded further.
         if (parameters[i] != null && parameters[i].getClass().isArray()) {
            for (int j = 0; j < Array.getLength(parameters[i]); j++) {
               sb.append("    (").append(i).append(") [").append(j).append("] ");
               appendPrettyObject(sb, Array.get(parameters[i], j)).append(NL);
            }
         } else {
            sb.append("    (").append(i).append(") ");
            appendPrettyObject(sb, parameters[i]).append(NL);
         }
      }
      return sb;
   }

   private static final Class<?>[] TO_STRING_PARAMS = new Class[0];

   /**
    * An overridden toString is used as is. Otherwise the object's fields are listed by reflection
    * in short-prefix style.
    */
   public static StringBuilder appendPrettyObject(StringBuilder sb, Object object) {
      try {
         Method toString = object.getClass().getMethod("toString", TO_STRING_PARAMS);
         // getMethod also finds an inherited toString. Object as the declaring class means no
         // class in the hierarchy overrides it.
         if (!toString.getDeclaringClass().equals(Object.class)) {
            return sb.append(object);
         }
      } catch (Exception e) {
         // fall back to reflection-based formatting
      }
      return sb.append(ToStringBuilder.reflectionToString(object,
                                                          ToStringStyle.SHORT_PREFIX_STYLE));
   }

}
