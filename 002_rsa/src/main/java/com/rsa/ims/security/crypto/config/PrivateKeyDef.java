package com.rsa.ims.security.crypto.config;

/**
 * <p>
 * Title: {@link CryptoDef} for {@link com.rsa.ims.security.crypto.Key}
 * </p>
 * <p>
 * Description: definition for mapping the behavior of a {@code Key} Crypto
 * Component interface to other objects, such as
 * {@link java.security.PrivateKey}s
 * </p>
 */
public class PrivateKeyDef extends ProvidedCryptoDef {
  /**
   * A {@code PrivateKeyDef} can not contain child {@code CryptoDef}s, but is
   * necessarily part of a parent {@code KeyPairDef}
   * 
   * @throws UnsupportedOperationException
   *           on attempt to do so
   */
  void addDef(CryptoDef def) throws DefAlreadyExistsException {
    // A private key only exists inside its KeyPairDef, so it takes no children of its own.
    throw new UnsupportedOperationException("addDef not supported for PrivateKeyDef");
  }

  /**
   * Accessor for the (overridden) abstract attribute
   * 
   * @return indicator for whether or not this {@code CryptoDef} can be used to
   *         construct a {@link com.rsa.ims.security.crypto.Key} implementation
   */
  public boolean isAbstract() {
    // Always abstract, so this definition cannot be used on its own to construct a key.
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.
   *      ProvidedCryptoDef#link()
   */
  public void link() throws DefUncompilableException {
    // The parent link must run first, because it resolves the provider and implementation before
    // the definition is registered with the configuration.
    super.link();
    // Parent is the KeyPairDef and grandparent is the configuration; any other nesting fails with
    // a ClassCastException.
    CryptoConfigDef cfg = (CryptoConfigDef) getParentDef().getParentDef();
    try {
      cfg.linkDef(this);
    } catch (DefAlreadyExistsException daee) {
      // A duplicate registration is reported as a link failure for this definition by name.
      throw new DefUncompilableException("failed to link " + getDefName(), daee);
    }
  }

  /**
   * Accessor for parent {@code KeyPairDef}
   */
  public KeyPairDef getKeyPairDef() {
    // The cast holds only while the parent is a KeyPairDef.
    return (KeyPairDef) getParentDef();
  }
}
