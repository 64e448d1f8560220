/*
 * Holds per-class field metadata built by reflection, where each logical field name maps to a
 * Field record carrying its getter, setter, value type, category and aliases. A subclass fills the
 * three shared collections through initFromAnnotatedClass, which scans method annotations, or
 * through initFromLists, which takes parallel name, getter, setter and category lists. Both paths
 * record each field the same way: its name is appended to the name list, the Field is put in the
 * name map, and the Field is added to its category's list. The public lookups read those
 * collections and return null, or an empty collection, for an unknown name or category.
 */
package com.rsa.ims.admin.metadata.impl;

import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.FieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldAliases;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldCategory;
import com.rsa.ims.admin.metadata.annotation.LogicalFieldName;
import com.rsa.ims.admin.metadata.annotation.ResourceType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes the structure and attrbiutes of {@link DomainObject DomainObjects}
 * <p/>
 * This implementation contains construction helper functions for  accessing {@link DomainObject} attributes via reflection.
 *
 */
abstract class AbstractDomainObjectMetadata implements DomainObjectMetadata {

  /** List of logical names */
  private Collection<String> logicalNames = new ArrayList<String>();
  /** Map of fields by logical name */
  private Map<String,Field> fields = new HashMap<String,Field>();
  /** Map containing fields sorted by category */
  private Map<FieldCategory,Collection<Field>> fieldsByCategory = new HashMap<FieldCategory,Collection<Field>>();
  /**
   * Resource type read from the ResourceType annotation; it stays null when the metadata is filled
   * only through initFromLists.
   */
  private String type = null;
  
  /**
   * Resolves the getter by name with no parameters, then the setter by name taking exactly the
   * getter's return type, so a setter declared for any other parameter type is not matched. A
   * missing method of either kind becomes an IllegalStateException.
   */
  protected Field buildField(Class<?> doClass, String logicalName, String getter, String setter, FieldCategory category, Collection<String> aliases) {
    
    try {
      Method getterMethod = doClass.getMethod(getter);
      return new Field(
          logicalName, 
          category, 
          getterMethod.getReturnType(), 
          getterMethod, 
          doClass.getMethod(setter, getterMethod.getReturnType()), 
          aliases);
    } catch(NoSuchMethodException nsme) {
      throw new IllegalStateException(
          "Encountered unknown method name while building field.", 
          nsme);
    }
    
  }
  
  /**
   * Initializes field metadata from the Runtime class annotations
   * @param doClass {@link DomainObject}
   * 
   */
  protected void initFromAnnotatedClass(Class doClass) {
    // A class without ResourceType is rejected before any method is scanned, so the field
    // collections stay untouched.
    ResourceType resTypeAnn = (ResourceType)doClass.getAnnotation(ResourceType.class);
    if (resTypeAnn == null) {
      throw new IllegalStateException("No resource type defined.");
    }
    this.type = resTypeAnn.value();
    
    // Matches getter names such as getUserName or isEnabled; group 2 keeps the part after the
    // prefix, so replaceFirst with set$2 turns them into setUserName and setEnabled.
    Pattern p = Pattern.compile("^(get|is)(\\w+)$");
    String transform = "set$2";
    
    // getMethods returns public methods, inherited ones included, so annotated getters declared on
    // superclasses are picked up too. Methods whose names do not fit the getter pattern are
    // skipped even when annotated.
    for (Method m : doClass.getMethods()) {
      Matcher nameMatcher = p.matcher(m.getName());      
      if (nameMatcher.matches()) {
        // Only getters carrying LogicalFieldName become fields, and the annotation value, not the
        // method name, is used as the logical name.
        LogicalFieldName lna = m.getAnnotation(LogicalFieldName.class);
        if (lna != null) {
          String lname = lna.value();
          
          LogicalFieldCategory ca = m.getAnnotation(LogicalFieldCategory.class);
          if (ca == null) {
            throw new IllegalStateException("Encountered Annotated field with LogicalName '"+lname+"', but no Category was defined.");
          }
          
          FieldCategory fieldCategory = ca.value();
          
          // Aliases are optional; without the annotation the field gets an empty list rather than
          // null.
          LogicalFieldAliases lfa = m.getAnnotation(LogicalFieldAliases.class);
          ArrayList<String> aliases = new ArrayList<String>();
          if (lfa != null) {
            aliases.addAll(Arrays.asList(lfa.value()));
          }
          
          Method setter = null;
          try {
            // A getter without a setter of the exact same type stops initialization with an
            // IllegalStateException, while the fields recorded before it stay in the collections.
            setter = doClass.getMethod(nameMatcher.replaceFirst(transform), m.getReturnType());
          } catch (NoSuchMethodException nsme) {
            throw new IllegalStateException("Getter found for '"+lname+"' but no setter.");
          }
          Field f = new Field(lname, fieldCategory, m.getReturnType(), m, setter, aliases);
          // A repeated logical name is appended again here and to its category list, while the map
          // keeps only the last Field for that name.
          logicalNames.add(lname);
          fields.put(lname, f);
          // The list for a category is created the first time a field of that category is seen.
          Collection<Field> fbc = fieldsByCategory.get(fieldCategory);
          if (fbc == null) {
            fbc = new ArrayList<Field>();
            fieldsByCategory.put(fieldCategory, fbc);
          }
          fbc.add(f);
        }
      }
    } //methods
  }
  
  
  /**
   * Initializes from explicitly defined collections of {@link Method Methods}
   *  
   * @param doClass {@link DomainObject}
   * @param logicalNames List of field names
   * @param getters List of getter methods
   * @param setters List of setter methods
   * @param categories List of field categories
   * @param aliases Map of name aliases
   */
  protected void initFromLists(Class<?> doClass, List<String> logicalNames, List<String> getters, List<String> setters,
      List<FieldCategory> categories, Map<String,Collection<String>> aliases) {
    // The four lists are parallel, so index ii of each describes the same field. This check runs
    // only when assertions are enabled; otherwise any list shorter than logicalNames makes get
    // throw IndexOutOfBoundsException inside the loop.
    assert logicalNames.size() == getters.size() &&
    logicalNames.size() == setters.size() &&
    logicalNames.size() == categories.size();
    
    for (int ii = 0 ; ii < logicalNames.size() ; ii++) {
      String name = logicalNames.get(ii);
      FieldCategory category = categories.get(ii);
      // aliases.get(name) gives null for a name without an entry, and that null is stored in the
      // Field as is.
      Field f = buildField(doClass, name, getters.get(ii), setters.get(ii), category, aliases.get(name));
      this.logicalNames.add(name);
      fields.put(name, f);
      
      Collection<Field> fbc = fieldsByCategory.get(category);
      if (fbc == null) {
        fbc = new ArrayList<Field>();
        fieldsByCategory.put(category, fbc);
      }
      fbc.add(f);
    }
  }

  public String getType() {
    return type;
  }
  
  /**
   * Names come back in insertion order as a read-only live view, so fields added later are visible
   * through a view taken earlier.
   */
  public Collection<String> getLogicalAttributes() {
    return Collections.unmodifiableCollection(logicalNames);
  }
  
  /**
   * Builds a new modifiable list of names on every call; an unknown or empty category gives an
   * immutable empty list.
   */
  public Collection<String> getLogicalAttributes(FieldCategory category) {
    Collection<Field> flds = fieldsByCategory.get(category);
    if (flds == null) {
      return Collections.emptyList();
    }
    
    ArrayList<String> fieldNames = new ArrayList<String>();
    for (Field f : flds) {
      fieldNames.add(f.getLogicalName());
    }
    return fieldNames;
  }

  /**
   * This lookup and the ones after it match the exact logical name only; aliases are not
   * consulted, and an unknown name yields null.
   */
  public Method getSetterMethod(String attribute) {
    Field f = fields.get(attribute);
    return (f == null)? null : f.getSetter();
  }

  public Method getGetterMethod(String attribute) {
    Field f = fields.get(attribute);
    return (f == null)? null : f.getGetter();
  }
  
  /**
   * Returns the expected value type of the field as reported by underlying
   * {@link DomainObject}
   */
  public Class<?> getFieldValueType(String attribute) {
    Field f = fields.get(attribute);
    return (f == null)? null : f.getType();
  }
  
  /**
   * Returns the <code>FieldCategory</code> of the identified field. 
   */
  public FieldCategory getFieldCategory(String attribute) {
    Field f = fields.get(attribute);
    return (f == null)? null : f.getCategory();
  }
  
  public Collection<String> getLogicalAttributeAlias(String attribute) {
    Field f = fields.get(attribute);
    // Fields built from lists may hold a null alias collection, which is treated as empty
    // here.
    return (f == null || f.getAlias() == null)? Collections.<String>emptyList() : Collections.unmodifiableCollection(f.getAlias());
  }
  

  /**
   * Immutable record of one logical field; the alias collection is kept as passed in and can be
   * null when the field comes from initFromLists.
   */
  protected final class Field {

    private final String logicalName;
    /**
     * The field's value type, set to the getter's return type on both initialization paths.
     */
    private final Class<?> classTypes;
    private final Method getter;
    private final Method setter;
    private final FieldCategory category;
    private final Collection<String> alias;

    public Field(
        String logicalName, 
        FieldCategory category,
        Class<?> type, 
        Method getter, 
        Method setter, 
        Collection<String> alias) {
      super();
      this.logicalName = logicalName;
      this.category = category;
      this.classTypes = type;
      this.getter = getter;
      this.setter = setter;
      this.alias = alias;
    }

    public String getLogicalName() {
      return logicalName;
    }

    public Method getGetter() {
      return getter;
    }

    public Method getSetter() {
      return setter;
    }

    public Class<?> getType() {
      return classTypes;
    }
    
    public Collection<String> getAlias() {
      return alias;
    }
    
    public FieldCategory getCategory() {
      return category;
    }
  }

}
