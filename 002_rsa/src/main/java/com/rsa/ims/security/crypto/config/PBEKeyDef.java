package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

/**
 * <p>
 * Title: {@link CryptoDef} for {@link com.rsa.ims.security.crypto.PBEKey}
 * </p>
 * <p>
 * Description: definition for mapping the behavior of a {@code PBEKey} Crypto
 * Component to other objects, such as {@link javax.crypto.SecretKey}s
 * </p>
 */
public class PBEKeyDef extends ProvidedCryptoDef {
  /**
   * attribute name for {@code algorithm}
   */
  private static final String ALGORITHM = "algorithm";
  /**
   * attribute name for {@code numIterations}
   */
  private static final String NUM_ITERATIONS = "iterations";
  /**
   * algorithm name for use with underlying loadables
   */
  private String algorithm;
  /**
   * number of iterations for the password-based derivation function
   */
  private int numIterations;

  /**
   * Accessor for algorithm name
   * 
   * @return name of the algorithm used by mapped {@code javax.crypto.SecretKeys}
   */
  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Accessor for number of iterations
   * 
   * @return number of iterations to use with mapped {@code javax.crypto.SecretKeys}
   */
  public int getNumIterations() {
    return numIterations;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.ProvidedCryptoDef#isAbstract()
   */
  public boolean isAbstract() {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.ProvidedCryptoDef#compile()
   */
  public void compile() throws DefUncompilableException {
    // The parent compile runs first so that an optional provider name is in place before this
    // definition's own attributes are read.
    super.compile();
    algorithm = compileString(ALGORITHM);
    // The configured attribute is named "iterations", not "numIterations"; a missing or
    // non-integer value makes the definition uncompilable.
    numIterations = compileInteger(NUM_ITERATIONS);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.ProvidedCryptoDef#addDef(com.rsa.ims.security.crypto.config.CryptoDef)
   */
  public void addDef(CryptoDef def) throws DefAlreadyExistsException {
    // A PBE key definition is a leaf and accepts no child definitions.
    throw new UnsupportedOperationException("addDef not supported for PBEKeyDef");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.ProvidedCryptoDef#setField(java.lang.reflect.Field, java.lang.Object)
   */
  protected void setField(Field field, Object value) throws Exception {
    try {
      // On IllegalAccessException the value is written with field.set on this instance instead of
      // going through the parent.
      super.setField(field, value);
    } catch (IllegalAccessException iae) {
      // allow the fields required for loadable creation to be loaded
      field.set(this, value);
    }
  }
}
