/*
 * Represents one signed license record. The reader constructor parses XML into a schema document
 * and copies into plain fields the header values, the signature's digest value, optional
 * product-data properties, strategies and features. buildRecord goes the other way and writes
 * those fields into a new record element of a given document. Strategies and features are built as
 * StrategyImpl and FeatureImpl that carry this license's id, and buildRecord and toString later
 * cast them back to those classes. Optional parts (node, product data, strategies, features) stay
 * null when absent, and each consumer checks for that null.
 */
package com.rsa.ims.license.impl;

import com.altova.types.SchemaDateTime;
import com.altova.types.SchemaID;
import com.altova.types.SchemaString;
import com.altova.types.SchemaTypeException;
import com.altova.xml.Document;
import com.altova.xml.XmlException;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.License;
import com.rsa.ims.license.Strategy;
import com.rsa.ims.license.schema.LicenseRecordDoc;
import com.rsa.ims.license.schema.SignedLicenseRecordType;
import com.rsa.ims.license.schema.license.deploymentType;
import com.rsa.ims.license.schema.license.featureType;
import com.rsa.ims.license.schema.license.propertyType;
import com.rsa.ims.license.schema.license.propertyType2;
import com.rsa.ims.license.schema.license.strategyType;

import java.io.Reader;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class LicenseImpl
  implements License
{
  /**
   * Supplied by the caller, never read from the XML. It is null when the one-argument constructor
   * is used.
   */
  private String instance = null;
  private String id = null;
  private Calendar creationDate = null;
  private String deployment = null;
  private String node = null;
  private String category = null;
  private String version = null;
  private String customer = null;
  private String customerAccountId = null;
  private String product = null;
  private String productId = null;
  private String productVersion = null;
  /**
   * Insertion-ordered when parsed. Null when the record has no productData element.
   */
  private Map<String, String> productData = null;
  /**
   * Elements must be StrategyImpl, because buildRecord and toString cast each one to that class.
   */
  private Collection<Strategy> strategies = null;
  /**
   * Elements must be FeatureImpl, for the same casting reason as strategies.
   */
  private Collection<Feature> features = null;
  /**
   * Only the parsing constructor sets this, and there is no setter, so a license assembled through
   * setters has a null digest.
   */
  private String digest = null;
  /**
   * Not read by the constructor and not written by buildRecord; only setInstallDate changes it.
   */
  private Date installDate = null;

  public LicenseImpl() {  } 
  public LicenseImpl(Reader reader) throws XmlException, SchemaTypeException {
    // Delegates with a null instance.
    this(null, reader);
  }
  public LicenseImpl(String instance, Reader reader) throws XmlException, SchemaTypeException {
    this.instance = instance;

    try
    {
      // Parsing runs while holding the lock on Document.class, so only one thread at a time parses
      // here, across all LicenseImpl objects and any other code that locks the same class.
      synchronized (Document.class) {
        LicenseRecordDoc document = new LicenseRecordDoc();
        SignedLicenseRecordType signedLicenseRecordType = new SignedLicenseRecordType((Node) document.load(reader));

        // The digest is taken from the signature's signed-info reference and kept as text.
        this.digest = signedLicenseRecordType.getSignature().getSignedInfo().getReference().getDigestValue().toString();

        this.id = signedLicenseRecordType.getid().toString();

        this.creationDate = signedLicenseRecordType.getcreationDate().getValue();

        this.deployment = signedLicenseRecordType.getdeployment().toString();

        // Node is the only optional scalar header field; every other header field is read
        // unconditionally.
        if (signedLicenseRecordType.hasNode()) {
          this.node = signedLicenseRecordType.getnode().toString();
        }

        this.category = signedLicenseRecordType.getlicenseCategory().toString();

        this.version = signedLicenseRecordType.getversion().toString();

        this.customer = signedLicenseRecordType.getcustomer().toString();

        this.customerAccountId = signedLicenseRecordType.getcustomerAccountId().toString();

        this.product = signedLicenseRecordType.getproduct().toString();

        this.productId = signedLicenseRecordType.getproductId().toString();

        this.productVersion = signedLicenseRecordType.getproductVersion().toString();

        // A repeated property name keeps its last value at the position of its first occurrence,
        // because LinkedHashMap keeps the original insertion order on re-put.
        if (signedLicenseRecordType.hasProductData()) {
          this.productData = new LinkedHashMap();

          propertyType pt = signedLicenseRecordType.getproductData();
          int count = pt.getpropertyCount();

          for (int i = 0; i < count; i++) {
            propertyType2 prop = pt.getPropertyAt(i);
            this.productData.put(prop.getname().toString(), prop.getValue().toString());
          }

        }

        if (signedLicenseRecordType.hasStrategy()) {
          this.strategies = new ArrayList();

          int count = signedLicenseRecordType.getstrategyCount();

          for (int i = 0; i < count; i++) {
            strategyType st = signedLicenseRecordType.getStrategyAt(i);

            // Children get this.id as their reference, so id must be read before these loops.
            this.strategies.add(new StrategyImpl(st, this.id));
          }
        }

        if (signedLicenseRecordType.hasFeature()) {
          this.features = new ArrayList();

          int count = signedLicenseRecordType.getfeatureCount();

          for (int i = 0; i < count; i++) {
            featureType ft = signedLicenseRecordType.getFeatureAt(i);

            this.features.add(new FeatureImpl(ft, this.id));
          }
        }
      }
    }
    catch (XmlException e) {
      // XmlException and SchemaTypeException are rethrown unchanged. Any other Throwable,
      // including runtime exceptions and errors, is wrapped in an XmlException, so callers only
      // ever see the two declared types.
      throw e;
    }
    catch (SchemaTypeException e) {
      throw e;
    } catch (Throwable t) {
      throw new XmlException(t);
    }
  }

  /**
   * Creates the root record in the given document with three string-table entries as constructor
   * arguments. It then adds elements in a fixed order: id, creation date, deployment, optional
   * node, category, version, customer fields, product fields, product data, strategies, features.
   * No signature or digest is written here.
   */
  public SignedLicenseRecordType buildRecord(LicenseRecordDoc doc) {
    SignedLicenseRecordType licenseRecordType = new SignedLicenseRecordType(doc, 
      encodedStrings[15], 
      encodedStrings[17], 
      encodedStrings[16]);

    licenseRecordType.addId(new SchemaID(this.id));

    licenseRecordType.addCreationDate(new SchemaDateTime(this.creationDate));

    licenseRecordType.addDeployment(new deploymentType(this.deployment));

    // The node element is left out when null, which matches the hasNode check on reading.
    if (this.node != null) {
      licenseRecordType.addNode(this.node);
    }

    licenseRecordType.addLicenseCategory(this.category);

    licenseRecordType.addVersion(this.version);

    licenseRecordType.addReturn();

    licenseRecordType.addCustomer(this.customer);

    licenseRecordType.addCustomerAccountId(this.customerAccountId);

    licenseRecordType.addProduct(this.product);

    licenseRecordType.addProductId(this.productId);

    licenseRecordType.addProductVersion(this.productVersion);

    // A null or empty map writes no productData element. Reading such a record back gives null, so
    // an empty map does not survive a round trip.
    if ((this.productData != null) && (!this.productData.isEmpty())) {
      propertyType pt = licenseRecordType.createProductData();

      pt.addReturn();

      // Each entry becomes one property with its name and value, in map order.
      for (Map.Entry entry : this.productData.entrySet()) {
        propertyType2 pt2 = pt.newProperty();

        pt2.addName((String)entry.getKey());
        pt2.setValue(new SchemaString((String)entry.getValue()));

        pt.addProperty(pt2);
      }

      licenseRecordType.addProductData(pt);
    }

    if ((this.strategies != null) && (!this.strategies.isEmpty())) {
      // Each strategy fills a fresh child from createStrategy() before it is attached.
      for (StrategyImpl strat : (Collection<StrategyImpl>) (Collection) this.strategies) {
        licenseRecordType.addStrategy(strat.fillStrategyType(licenseRecordType.createStrategy()));
      }

    }

    if ((this.features != null) && (!this.features.isEmpty())) {
      // Each feature fills a fresh child from createFeature() and writes its own strategies inside
      // it.
      for (FeatureImpl feature : (Collection<FeatureImpl>) (Collection) this.features) {
        licenseRecordType.addFeature(feature.fillFeatureType(licenseRecordType.createFeature()));
      }

    }

    return licenseRecordType;
  }

  public String getInstance() {
    return this.instance;
  }
  public void setInstance(String instance) {
    this.instance = instance;
  }
  public String getId() { return this.id; } 
  public void setId(String id) {
    this.id = id;
  }
  public Calendar getCreationDate() { return this.creationDate; } 
  public void setCreationDate(Calendar creationDate) {
    this.creationDate = creationDate;
  }
  public String getDeployment() { return this.deployment; } 
  public void setDeployment(String deployment) {
    this.deployment = deployment;
  }
  public String getNode() {
    return this.node;
  } 
  public void setNode(String node) { this.node = node; } 
  public String getCategory() {
    return this.category;
  } 
  public void setCategory(String category) { this.category = category; } 
  public String getVersion() {
    return this.version;
  } 
  public void setVersion(String version) { this.version = version; } 
  public String getCustomer() {
    return this.customer;
  } 
  public void setCustomer(String customer) { this.customer = customer; } 
  public String getCustomerAccountId() {
    return this.customerAccountId;
  } 
  public void setCustomerAccountId(String customerAccountId) { this.customerAccountId = customerAccountId; } 
  public String getProduct() {
    return this.product;
  } 
  public void setProduct(String product) { this.product = product; } 
  public String getProductId() {
    return this.productId;
  } 
  public void setProductId(String productId) { this.productId = productId; } 
  public String getProductVersion() {
    return this.productVersion;
  } 
  public void setProductVersion(String productVersion) { this.productVersion = productVersion; } 
  public Map<String, String> getProductData() {
    return this.productData;
  } 
  public void setProductData(Map<String, String> productData) { this.productData = productData; } 
  public Collection<Strategy> getStrategies() {
    return this.strategies;
  } 
  public void setStrategies(Collection<Strategy> strategies) { this.strategies = strategies; } 
  public Collection<Feature> getFeatures() {
    return this.features;
  } 
  public void setFeatures(Collection<Feature> features) { this.features = features; } 
  public String getDigest() {
    return this.digest;
  }
  public Date getInstallDate() {
    return this.installDate;
  } 
  public void setInstallDate(Date installDate) { this.installDate = installDate; }

  @Override
  public String toString()
  {
    // Puts a string-table entry before each field value. A null creationDate takes a different
    // entry with no date after it.
    StringBuffer sb = new StringBuffer(1024);
    sb.append(encodedStrings[9]);
    sb.append(encodedStrings[8]).append(this.id);

    if (this.creationDate == null)
      sb.append(encodedStrings[6]);
    else {
      // Uses the default locale's date-time format and writes straight into sb; the FieldPosition
      // only satisfies the format signature.
      DateFormat df = DateFormat.getDateTimeInstance();
      FieldPosition pos = new FieldPosition(0);

      sb.append(encodedStrings[3]);
      df.format(this.creationDate.getTime(), sb, pos);
    }

    sb.append(encodedStrings[1]).append(this.deployment);

    sb.append(encodedStrings[14]).append(this.category);

    sb.append(encodedStrings[12]).append(this.version);

    sb.append(encodedStrings[11]).append(this.customer);

    sb.append(encodedStrings[10]).append(this.customerAccountId);

    sb.append(encodedStrings[7]).append(this.product);

    sb.append(encodedStrings[5]).append(this.productId);

    sb.append(encodedStrings[4]).append(this.productVersion);

    // Product data prints as key=value pairs joined by commas, with the last comma dropped before
    // the ']'. For example, {a=1, b=2} gives "a=1,b=2]".
    if (this.productData != null) {
      sb.append(encodedStrings[2]);

      for (Map.Entry entry : this.productData.entrySet()) {
        sb.append((String)entry.getKey()).append('=').append((String)entry.getValue()).append(',');
      }

      sb.deleteCharAt(sb.length() - 1);
      sb.append(']');
    }

    // Strategies and features use the same join, each element rendered by its own toString.
    if (this.strategies != null) {
      sb.append(encodedStrings[0]);

      for (StrategyImpl strat : (Collection<StrategyImpl>) (Collection) this.strategies) {
        sb.append(strat).append(',');
      }

      sb.deleteCharAt(sb.length() - 1);
      sb.append(']');
    }

    if (this.features != null) {
      sb.append(encodedStrings[13]);

      for (FeatureImpl feature : (Collection<FeatureImpl>) (Collection) this.features) {
        sb.append(feature).append(',');
      }

      sb.deleteCharAt(sb.length() - 1);
      sb.append(']');
    }

    sb.append(']');

    return sb.toString();
  }

  // First step of decoding an entry of the string table.
  private static char[] toKeyedChars(String str) {
    char[] chars = str.toCharArray();

    // Only a one-character entry gets this extra XOR with 0x2 before the shared key pass.
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ 0x2);
    }

    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String fromKeyedChars(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int keyChar = 0;

      // The key cycles with i % 5 through 40, 69, 100, 26, 2.
      switch (i % 5) {
      case 0:
        keyChar = 40;
        break;
      case 1:
        keyChar = 69;
        break;
      case 2:
        keyChar = 100;
        break;
      case 3:
        keyChar = 26;
        break;
      default:
        keyChar = 2;
      }

      chars[i] = (char)(chars[i] ^ keyChar);
    }

    return new String(chars).intern();
  }

  /**
   * Entries are used by index from both toString and buildRecord, so reordering the array changes
   * both outputs.
   */
  private static String[] encodedStrings = {
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars("")),
    fromKeyedChars(toKeyedChars(""))
  };
}
