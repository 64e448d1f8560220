package com.rsa.ims.security.crypto.config;

import java.lang.reflect.Field;

/**
 * <p>
 * Title: {@link CryptoDef} for {@link com.rsa.ims.security.crypto.Key} that is
 * associated with a {@link CryptoProviderDef}
 * </p>
 * <p>
 * Description: definition for mapping the behavior of a {@code Key} Crypto
 * Component to other objects, such as {@link java.security.Key}s
 * </p>
 */
public abstract class ProvidedCryptoDef extends CryptoDef {
  /**
   * attribute name for {@code provider}
   */
  private static final String PROVIDER = "provider";
  /**
   * {@code CryptoImplementation} member
   */
  private Object cryptoImplementation = null;
  /**
   * {@code provider} string value
   */
  private String providerName;
  /**
   * associated {@code CryptoProviderDef}
   */
  private CryptoProviderDef providerDef;

  /**
   * Accessor
   * 
   * @return the {@code CryptoProviderDef} that defines this
   *         {@code CryptoDef}'s provider
   */
  public CryptoProviderDef getCryptoProviderDef() {
    return providerDef;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.CryptoDef#getCryptoImplementation()
   */
  public Class<?> getCryptoImplementation() {
    // Null until link() resolves an implementation from the provider.
    return (Class<?>) cryptoImplementation;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.CryptoDef#compile()
   */
  public void compile() throws DefUncompilableException {
    super.compile();
    try {
      // A missing provider attribute is tolerated here and providerName stays null until link().
      providerName = compileString(PROVIDER);
    } catch (DefUncompilableException due) {
      // provider is optional; it is resolved from the parent in link()
    }
  }

  /**
   * @return indicator for whether or not this {@code CryptoDef} can be used to
   *         construct a {@link com.rsa.ims.security.crypto.Key}
   */
  public abstract boolean isAbstract();

  /**
   * This resolves the relations between {@code CryptoProviderDef}s and
   * {@code Loadable}s.
   */
  public void link() throws DefUncompilableException {
    // Expects compile() to have run, so providerName is either configured or null.
    super.link();
    // resolve provider implementation
    CryptoConfigDef cfg;
    if (getParentDef() instanceof ProvidedCryptoDef) {
      if (providerName == null) {
        // look up the hierarchy for providerName
        providerName = ((ProvidedCryptoDef) getParentDef()).providerName;
      }
      // A nested definition looks up the provider in its grandparent, while a top-level one uses
      // its direct parent.
      cfg = (CryptoConfigDef) getParentDef().getParentDef();
    } else {
      cfg = (CryptoConfigDef) getParentDef();
    }
    providerDef = providerName == null ? null
        : (CryptoProviderDef) cfg.getCryptoDef(providerName);

    // An unknown or missing provider name ends the link here rather than failing later at key
    // construction.
    if (providerDef == null) {
      throw new DefUncompilableException("failed to resolve provider definition");
    }

    // resolve key implementation
    cryptoImplementation = providerDef.getImplementation(getInterface());
    // register the implementation in the loadableMap
    if (cryptoImplementation != null) {
      try {
        // The implementation is keyed by its own Field so that reflective setField can restore it
        // onto instances.
        loadableMap.put(
            ProvidedCryptoDef.class.getDeclaredField("cryptoImplementation"),
            cryptoImplementation);
      } catch (NoSuchFieldException e) {
        // Reached only if the field is renamed, since the reflective lookup uses a literal field
        // name.
        throw new IllegalStateException("cryptoInterface is not a member field" +
            " of ProvidedCryptoDef.class");
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.rsa.ims.security.crypto.config.CryptoDef#setField(java.lang.reflect.Field, java.lang.Object)
   */
  protected void setField(Field field, Object value) throws Exception {
    try {
      super.setField(field, value);
    } catch (IllegalAccessException iae) {
      // allow the fields required for loadable creation to be loaded
      field.set(this, value);
    }
  }
}
