package com.rsa.riat.kerberos.conf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The kerberos configuration file krb5.conf in the directory named by the "properties.directory"
 * system property: the default realm and, for each realm, its KDCs. The file is read when the
 * object is made and written by save, which also points java.security.krb5.conf at it so that
 * sun.security.krb5.Config.refresh() reads it.
 */
public class Krb5Conf
{
  private static final String FILE_NAME = "krb5.conf";

  private final File file;

  private String defaultRealm;

  private final Map<String, List<String>> realms = new LinkedHashMap<String, List<String>>();

  /**
   * @throws UncheckedIOException when the existing file cannot be read
   */
  public Krb5Conf()
  {
    // With "properties.directory" unset, the parent is null and the file name resolves against the
    // working directory.
    file = new File(System.getProperty("properties.directory"), FILE_NAME);
    if (file.exists())
    {
      try
      {
        load();
      }
      catch (IOException e)
      {
        throw new UncheckedIOException("Unable to read " + file, e);
      }
    }
  }

  /**
   * Adds the realm with its KDCs, replacing the KDCs it had; the realm becomes the default realm
   * when asked.
   */
  public void addRealm(String realm, boolean defaultRealm, String[] kdcs)
  {
    // Realm names are stored upper-cased with a fixed locale, so "ad.local" becomes "AD.LOCAL"
    // whatever the default locale is.
    String name = realm.toUpperCase(Locale.ENGLISH);
    List<String> kdcList = new ArrayList<String>();
    for (String kdc : kdcs)
    {
      // Null and empty entries are dropped; a realm left with no KDCs is still kept and written as
      // an empty block.
      if (kdc != null && kdc.length() > 0)
      {
        kdcList.add(kdc);
      }
    }
    // Replacing an existing key keeps its place in the map, so realms are written in the order
    // they were first added or read.
    realms.put(name, kdcList);
    if (defaultRealm)
    {
      this.defaultRealm = name;
    }
  }

  /**
   * Removes the realm; when it was the default realm and asked, no default realm is left.
   */
  public void removeRealm(String realm, boolean defaultRealm)
  {
    String name = realm.toUpperCase(Locale.ENGLISH);
    realms.remove(name);
    // The default is cleared only when asked and when it names this realm.
    if (defaultRealm && name.equals(this.defaultRealm))
    {
      this.defaultRealm = null;
    }
  }

  public String getDefaultRealm()
  {
    return defaultRealm;
  }

  public void save() throws IOException
  {
    PrintWriter out = new PrintWriter(new FileWriter(file));
    try
    {
      out.println("[libdefaults]");
      if (defaultRealm != null)
      {
        out.println("    default_realm = " + defaultRealm);
      }
      out.println();
      out.println("[realms]");
      for (Map.Entry<String, List<String>> realm : realms.entrySet())
      {
        out.println("    " + realm.getKey() + " = {");
        for (String kdc : realm.getValue())
        {
          out.println("        kdc = " + kdc);
        }
        out.println("    }");
      }
      out.println();
      out.println("[domain_realm]");
      for (String realm : realms.keySet())
      {
        // Each realm maps both its domain and every subdomain (the leading-dot entry), e.g.
        // AD.LOCAL gives "ad.local" and ".ad.local".
        String domain = realm.toLowerCase(Locale.ENGLISH);
        out.println("    " + domain + " = " + realm);
        out.println("    ." + domain + " = " + realm);
      }
    }
    finally
    {
      out.close();
    }
    // The property is set only after the file is complete, so a refresh never points at a
    // half-written file.
    System.setProperty("java.security.krb5.conf", file.getAbsolutePath());
  }

  /**
   * Reads the default realm and the realms' KDCs as save writes them.
   */
  private void load() throws IOException
  {
    BufferedReader in = new BufferedReader(new FileReader(file));
    try
    {
      // Lines before the first section header match no section and are ignored.
      String section = "";
      List<String> kdcs = null;
      String line;
      while ((line = in.readLine()) != null)
      {
        line = line.trim();
        if (line.startsWith("["))
        {
          section = line;
        }
        else if ("[libdefaults]".equals(section) && line.startsWith("default_realm"))
        {
          defaultRealm = line.substring(line.indexOf('=') + 1).trim();
        }
        else if ("[realms]".equals(section) && line.endsWith("{"))
        {
          kdcs = new ArrayList<String>();
          // A realm name read back is kept as written, not upper-cased.
          realms.put(line.substring(0, line.indexOf('=')).trim(), kdcs);
        }
        else if ("[realms]".equals(section) && kdcs != null && line.startsWith("kdc"))
        {
          kdcs.add(line.substring(line.indexOf('=') + 1).trim());
        }
      }
    }
    finally
    {
      in.close();
    }
  }
}
