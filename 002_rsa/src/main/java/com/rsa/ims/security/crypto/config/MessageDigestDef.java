package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

/**
 * <p>
 * Title: {@link CryptoDef} for {@link com.rsa.ims.security.crypto.MessageDigest}
 * </p>
 * <p>
 * Description: definition for mapping the behavior of a {@code MessageDigest}
 * Crypto Component to other objects, such as {@link java.security.MessageDigest}s
 * </p>
 */
public class MessageDigestDef extends ProvidedCryptoDef {
  /**
   * attribute name for {@code algorithm}
   */
  private static final String ALGORITHM = "algorithm";
  /**
   * algorithm name for use with underlying loadables
   */
  private String algorithm;

  /**
   * Accessor for algorithm name
   * 
   * @return name of the algorithm used by mapped {@code java.security.MessageDigests}
   */
  public String getAlgorithm() {
    return algorithm;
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
    // The parent compile runs first so the provider attribute is read before the algorithm; a
    // missing algorithm attribute fails the whole definition.
    super.compile();
    // Unlike the provider, the algorithm is not optional here, so any DefUncompilableException
    // from compileString propagates.
    algorithm = compileString(ALGORITHM);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.ProvidedCryptoDef#addDef(com.rsa.ims.security.crypto.config.CryptoDef)
   */
  public void addDef(CryptoDef def) throws DefAlreadyExistsException {
    // A message digest definition is a leaf, so every attempt to add a child is rejected
    // regardless of the argument.
    throw new UnsupportedOperationException("addDef not supported for MessageDigestDef");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.ProvidedCryptoDef#setField(java.lang.reflect.Field, java.lang.Object)
   */
  protected void setField(Field field, Object value) throws Exception {
    try {
      // If the parent refuses the field with IllegalAccessException, it is set directly on this
      // instance so that private fields declared here can still be filled.
      super.setField(field, value);
    } catch (IllegalAccessException iae) {
      // allow the fields required for loadable creation to be loaded
      field.set(this, value);
    }
  }
}
