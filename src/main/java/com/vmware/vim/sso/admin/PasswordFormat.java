package com.vmware.vim.sso.admin;

/**
 * What a password must look like.
 */
public final class PasswordFormat {

   /** Minimum and maximum length. */
   public static final class LengthRestriction {
      private final int _minLength;
      /**
       * No check that min is at most max; e.g. (8, 20) allows 8 to 20 characters.
       */
      private final int _maxLength;

      public LengthRestriction(int minLength, int maxLength) {
         _minLength = minLength;
         _maxLength = maxLength;
      }

      public int getMinLength() {
         return _minLength;
      }

      public int getMaxLength() {
         return _maxLength;
      }
   }

   /** Minimum counts of letters, upper case and lower case letters. */
   public static final class AlphabeticRestriction {
      /**
       * The letter count covers both cases, so it can exceed upper plus lower; e.g. (4, 1, 1)
       * needs four letters, including one upper-case and one lower-case letter.
       */
      private final int _minAlphabeticCount;
      private final int _minUppercaseCount;
      private final int _minLowercaseCount;

      public AlphabeticRestriction(int minAlphabeticCount, int minUppercaseCount, int minLowercaseCount) {
         _minAlphabeticCount = minAlphabeticCount;
         _minUppercaseCount = minUppercaseCount;
         _minLowercaseCount = minLowercaseCount;
      }

      public int getMinAlphabeticCount() {
         return _minAlphabeticCount;
      }

      public int getMinUppercaseCount() {
         return _minUppercaseCount;
      }

      public int getMinLowercaseCount() {
         return _minLowercaseCount;
      }
   }

   private final LengthRestriction _lengthRestriction;
   private final AlphabeticRestriction _alphabeticRestriction;
   private final int _minNumericCount;
   private final int _minSpecialCharCount;
   private final int _maxIdenticalAdjacentCharacters;

   /**
    * Three int parameters follow one another, so a swap still compiles. Nothing is validated, and
    * either restriction object may be null.
    */
   public PasswordFormat(LengthRestriction lengthRestriction, AlphabeticRestriction alphabeticRestriction,
      int minNumericCount, int minSpecialCharCount, int maxIdenticalAdjacentCharacters) {
      _lengthRestriction = lengthRestriction;
      _alphabeticRestriction = alphabeticRestriction;
      _minNumericCount = minNumericCount;
      _minSpecialCharCount = minSpecialCharCount;
      _maxIdenticalAdjacentCharacters = maxIdenticalAdjacentCharacters;
   }

   public LengthRestriction getLengthRestriction() {
      return _lengthRestriction;
   }

   public AlphabeticRestriction getAlphabeticRestriction() {
      return _alphabeticRestriction;
   }

   public int getMinNumericCount() {
      return _minNumericCount;
   }

   public int getMinSpecialCharCount() {
      return _minSpecialCharCount;
   }

   public int getMaxIdenticalAdjacentCharacters() {
      return _maxIdenticalAdjacentCharacters;
   }
}
