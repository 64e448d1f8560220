/*
 * Console prompting through one jline ConsoleReader on stdin and stdout, created on first use and
 * shared by every static method. End of input (a null line) or an abort key exits the process with
 * code 1, so prompt and getPassword never return null.
 */
package com.rsa.tools.common;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import jline.ConsoleReader;

public final class CLUPrompts {
    
    private static ConsoleReader reader = null;
    
    private static Character mask = new Character('*');
    
    private CLUPrompts() {
        
    }
    
    /**
     * Each typed character is echoed as '*'.
     */
    public static String getPassword(String prompt) throws IOException {
        String pwd;
        pwd = getReader().readLine(prompt + ": ", mask);
        
        if (pwd == null) {
            System.exit(1);
        }
        
        return pwd;
    }

    /**
     * Re-prompts until a non-empty password is entered. With confirm, a second entry is required,
     * and a mismatch returns null instead of the password.
     */
    public static String getPassword(String passName, boolean confirm) throws IOException {
        String pwdPrompt = "Enter " + passName;
        String pwd;
        do {
            pwd = getPassword(pwdPrompt);
            pwdPrompt = "You must enter the " + passName;
        } while (pwd.length() == 0);
        
        if (confirm) {
            pwdPrompt = "Confirm " + passName;
            String verify;
            do {
                verify = getPassword(pwdPrompt);
                pwdPrompt = "You must enter the " + passName + " again";
            } while (verify.length() == 0);
            if (!pwd.equals(verify)) {
                pwd = null;
            }
        }
        return pwd;
    }
    
    /**
     * Created on first call, with key bindings read from the keybindings.properties resource.
     */
    public static ConsoleReader getReader() throws IOException {
        if (reader == null) {
            reader = new ConsoleReader(new FileInputStream(FileDescriptor.in), 
                    new PrintWriter(System.out), CLUPrompts.class.getResourceAsStream("/keybindings.properties"));
        }
        return reader;
    }
    
    /**
     * Other keys are ignored until one of the allowed keys arrives. End of input, Ctrl-C (3) or
     * Ctrl-D (4) exits with 1; otherwise the key is echoed, and the result is true only for y or
     * Y.
     */
    public static boolean confirmYes(String prompt) throws IOException {
        getReader().printString(prompt+": ");
        reader.flushConsole();

        int[] allowed = new int[] { -1, '\003', '\004', 'N', 'Y', 'n', 'y' };
        // The array must be sorted for binarySearch to work.
        Arrays.sort(allowed);

        int c;
        do {
            c = reader.readVirtualKey();
        } while (Arrays.binarySearch(allowed, c) < 0);

        if (c == -1 || c == '\003' || c == '\004') {
            System.exit(1);
        }
        
        reader.printString(new String(new char[] {(char)c}));
        reader.printNewline();
        reader.flushConsole();
        return c == 'y' || c == 'Y';
    }
    
    public static String prompt(String prompt, String def) throws IOException {
        String input = getReader().readLine(prompt+": ");
        if (input == null) {
            System.exit(1);
        }
        // Empty input returns the default when one is given; with a null default it returns "".
        if ("".equals(input) && def != null) {
            return def;
        }
        return input;
    }
    
    public static void println(String format, Object ... args) throws IOException {
        String line = String.format(format, args);
        getReader().printString(line);
        reader.printNewline();
        reader.flushConsole();
    }
    
    public static void print(String format, Object ... args) throws IOException {
        String line = String.format(format, args);
        getReader().printString(line);
        reader.flushConsole();
    }
}
