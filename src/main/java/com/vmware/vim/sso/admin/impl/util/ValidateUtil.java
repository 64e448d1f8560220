package com.vmware.vim.sso.admin.impl.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Argument checks of the admin API; a failed check throws IllegalArgumentException naming the
 * argument.
 */
public final class ValidateUtil {

   public static boolean isEmpty(String value) {
      return value == null || value.isEmpty();
   }

   public static boolean isEmpty(Object[] value) {
      return value == null || value.length == 0;
   }

   public static boolean isEmpty(Collection<?> value) {
      return value == null || value.isEmpty();
   }

   public static void validateNotNull(Object value, String name) {
      if (value == null) {
         throw new IllegalArgumentException(String.format("'%s' must not be null", name));
      }
   }

   public static void validateNotEmpty(String value, String name) {
      if (isEmpty(value)) {
         throw new IllegalArgumentException(String.format("'%s' must not be empty", name));
      }
   }

   /**
    * A char array is not an Object[], so it needs its own overload. Null and zero length both
    * fail.
    */
   public static void validateNotEmpty(char[] value, String name) {
      if (value == null || value.length == 0) {
         throw new IllegalArgumentException(String.format("'%s' must not be empty", name));
      }
   }

   public static void validateNotEmpty(Object[] value, String name) {
      if (isEmpty(value)) {
         throw new IllegalArgumentException(String.format("'%s' must not be empty", name));
      }
   }

   /**
    * @return the array given, or an empty array of the element type when it is null.
    */
   @SuppressWarnings("unchecked")
   public static <T> T[] notNullValueOf(Class<T> elementType, T[] value) {
      // The empty array is made by reflection so its runtime type really is T[], which keeps the
      // unchecked cast true.
      return value != null ? value : (T[]) Array.newInstance(elementType, 0);
   }

   /**
    * @return the non-null elements of the non-null arrays given, in order, in one array.
    */
   @SuppressWarnings("unchecked")
   public static <T> T[] notNullValueOf(Class<T> elementType, T[][] values) {
      List<T> result = new ArrayList<T>();
      if (values != null) {
         for (T[] value : values) {
            if (value != null) {
               for (T element : value) {
                  if (element != null) {
                     result.add(element);
                  }
               }
            }
         }
      }
      // The exact-size typed array is filled in place. Without it toArray would give an Object[],
      // and the cast would fail at the caller.
      return result.toArray((T[]) Array.newInstance(elementType, result.size()));
   }

   /**
    * Static helpers only; never instantiated.
    */
   private ValidateUtil() {
   }
}
