/*
 * Builds a properties resource bundle from the public static fields of a given class, taking each
 * entry's text from the field's Description annotation. checkAndGenerate loads any existing bundle
 * from the source directory. It then has checkAndPopulate validate every field and merge its title
 * (and, with messages on, its message) into those properties, and writes the result under the
 * target directory. In messages mode each field value must be an ActionKey, and the min, max and
 * count fields track the spread of their ids. main parses six command-line arguments and drives
 * one generation.
 */
package com.rsa.ims.admin.tools;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.ActionKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class generates NLS properties files from annotated java classes
 *
 */
public class GenerateResourceBundles {

    /**
     * Bounds and count of ActionKey ids seen in messages mode; e.g. ids 3, 4 and 5 give min 3, max
     * 5 and count 3, so count equals max - min + 1 when the ids leave no gaps. Nothing resets
     * them, so one instance accumulates across calls.
     */
    private int min = 0x00FFFFFF;
    private int max = -1;
    private int count = 0;

    /**
     * @param keyClass
     *            e.g. com.rsa.ims.logging.auditsys.ActionKey
     * @param bundle
     *            e.g. ActionKeyNLS.properties, relative name that can be plugged into a Properties class bundle.properties
     * @param srcDir
     *            The directory of where to load existing bundle
     * @param targetDir
     *            The directory of where to generate bundles to
     * @param messages
     *            if true also generate the message annotation; else, only the title annotation
     * @param validate
     *            if true, verify that field name matches value of the field
     */
    public void checkAndGenerate(Class<?> keyClass, String bundle, String srcDir, String targetDir, boolean messages, boolean validate)
            throws IOException, IllegalAccessException {

        Properties prop = new Properties();
        try {
            // A missing source bundle is not an error: generation then starts from empty
            // properties.
            InputStream is = new FileInputStream(new File(srcDir, bundle));
            prop.load(is);
        }
        catch(FileNotFoundException e) {
        }

        // Entries already in the loaded bundle stay unless a field writes the same key, so keys
        // with no matching field carry over into the output.
        checkAndPopulate(keyClass, prop, messages, validate);

        File absFile = new File(targetDir, bundle);
        // Creates the target directory chain so the store below can open the file.
        absFile.getParentFile().mkdirs();
        // The header comment is the ims.version system property, or the built-in default when it
        // is unset.
        prop.store(new FileOutputStream(absFile), System.getProperty("ims.version", "#RSA_VERSION-ims-riat-1.0.2.1#"));

        if (messages) {
            if (count != (max - min + 1)) {
            }
        }
    }
    private void checkAndPopulate(Class<?> keyClass, Properties prop, boolean messages, boolean validate)
            throws IllegalAccessException {
        // Maps each id to the first field that used it, so a second field with the same id is
        // caught.
        Map<Integer, String> map = new HashMap<>();
        Field[] fields = keyClass.getDeclaredFields();

        for (Field f : fields) {
            int mod = f.getModifiers();
            String fname = f.getName();
            // skip synthetic fields and anything that is not public static
            if (fname.charAt(0) == '$' || !Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
                continue;
            }

            // A null receiver works because only static fields get here.
            Object value = f.get(null);
            if (messages) {
                // In messages mode a value that is not an ActionKey fails here with a
                // ClassCastException.
                int id = ((ActionKey) value).getId();

                String old = map.put(new Integer(id), fname);
                if (old != null) {
                    throw new IllegalArgumentException(old + " and " + fname + " have the same id: " + id);
                }
                if (id > max) {
                    max = id;
                }
                if (id < min) {
                    min = id;
                }
                ++count;
            }

            String name = null;
            // The key comes from the commons-lang Enum name or from the String value itself; for
            // any other value it stays null until replaced by the field name below.
            if (value instanceof org.apache.commons.lang.enums.Enum) {
                name = ((org.apache.commons.lang.enums.Enum) value).getName();
            }
            else if (value instanceof String) {
                name = (String) value;
            }

            // With validate on, a value that is neither such an Enum nor a String always fails,
            // since name is still null.
            if (validate) {
                if (!fname.equals(name)) {
                    throw new IllegalArgumentException("Field name: " + fname + ", does not match value: " + value);
                }
            }

            Annotation[] ann = f.getDeclaredAnnotations();
            // Any annotation passes this check, but only Description ones below write properties;
            // a field carrying only other annotations adds nothing.
            if (ann == null || ann.length < 1) {
                throw new IllegalArgumentException(f + " does not have the title/message annotation");
            }

            for (Annotation annotation : ann) {
                if (annotation instanceof com.rsa.common.Description) {
                    com.rsa.common.Description ad = (com.rsa.common.Description) annotation;
                    String title = ad.title();
                    String message = ad.message();

                    if (title == null || "".equals(title)) {
                        throw new IllegalArgumentException("Missing title annotation for: " + fname);
                    }
                    if (messages && (message == null || "".equals(message))) {
                        throw new IllegalArgumentException("Missing message annotation for: " + fname);
                    }

                    // Text still holding these markers is rejected, so it never reaches the
                    // bundle.
                    if (title.contains("FIXME") ||
                            title.contains("TODO") ||
                            title.contains("XXX") ||
                            title.contains("DOCUMENT")) {
                        throw new IllegalArgumentException("Invalid title for: " + fname);
                    }
                    if (messages && (message.contains("FIXME") ||
                            message.contains("TODO") ||
                            message.contains("XXX") ||
                            message.contains("DOCUMENT"))) {
                        throw new IllegalArgumentException("Invalid message for: " + fname);
                    }

                    if (name == null) {
                        name = fname;
                    }

                    prop.put(name, title);
                    if (messages) {
                        // The message goes under the same key with a ".message" suffix, e.g. LOGIN
                        // and LOGIN.message.
                        prop.put(name + ".message", message);
                    }
                }
            }
        }
    }

    public static void main(String[] args) {
        try {
            // Exactly six arguments are required; the last two go through Boolean.parseBoolean, so
            // anything but "true" in any case means false.
            if (args == null || args.length != 6) {
                System.out.printf("Usage: %s <class> <properties file> <srcDir> <targetDir> <messages> <validate>",
                        GenerateResourceBundles.class.getSimpleName());
                System.exit(1);
            }
            Class<?> clazz = Class.forName(args[0]);
            String bundle = args[1];
            String srcDir = args[2];
            String targetDir = args[3];
            boolean messages = Boolean.parseBoolean(args[4]);
            boolean validate = Boolean.parseBoolean(args[5]);

            GenerateResourceBundles gen = new GenerateResourceBundles();
            gen.checkAndGenerate(clazz, bundle, srcDir, targetDir, messages, validate);
        }
        catch (Exception e) {
            // Any failure, including a validation IllegalArgumentException, prints its trace and
            // exits with status -1, distinct from the usage exit status 1.
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
