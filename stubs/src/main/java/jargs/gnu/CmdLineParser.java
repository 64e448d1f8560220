/*
 * Stand-in for jargs.gnu.CmdLineParser, the command-line parser of the JArgs
 * library, which Maven Central does not serve.
 */
package jargs.gnu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses GNU-style options: "--name value", "--name=value", "-n value" and
 * grouped short flags ("-vX"). "--" ends the options; other arguments are kept
 * as remaining arguments.
 */
public class CmdLineParser {

    /**
     * An option: its long name, optional short letter and whether it takes a value.
     */
    public abstract static class Option {

        private final String shortForm;
        private final String longForm;
        private final boolean wantsValue;

        protected Option(char shortForm, String longForm, boolean wantsValue) {
            this(String.valueOf(shortForm), longForm, wantsValue);
        }

        protected Option(String longForm, boolean wantsValue) {
            this((String) null, longForm, wantsValue);
        }

        private Option(String shortForm, String longForm, boolean wantsValue) {
            if (longForm == null) {
                throw new IllegalArgumentException("an option needs a long name");
            }
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.wantsValue = wantsValue;
        }

        public String shortForm() {
            return shortForm;
        }

        public String longForm() {
            return longForm;
        }

        public boolean wantsValue() {
            return wantsValue;
        }

        /**
         * @return the value of the argument text
         * @throws IllegalOptionValueException if the text is no valid value
         */
        protected Object parseValue(String arg) throws IllegalOptionValueException {
            return arg;
        }

        /** An option that is set or not. */
        public static class BooleanOption extends Option {
            public BooleanOption(char shortForm, String longForm) {
                super(shortForm, longForm, false);
            }

            public BooleanOption(String longForm) {
                super(longForm, false);
            }
        }

        /** An option with a text value. */
        public static class StringOption extends Option {
            public StringOption(char shortForm, String longForm) {
                super(shortForm, longForm, true);
            }

            public StringOption(String longForm) {
                super(longForm, true);
            }
        }

        /** An option with an integer value. */
        public static class IntegerOption extends Option {
            public IntegerOption(char shortForm, String longForm) {
                super(shortForm, longForm, true);
            }

            public IntegerOption(String longForm) {
                super(longForm, true);
            }

            @Override
            protected Object parseValue(String arg) throws IllegalOptionValueException {
                try {
                    return Integer.valueOf(arg.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalOptionValueException(this, arg);
                }
            }
        }
    }

    /** The arguments are not valid options. */
    public abstract static class OptionException extends Exception {

        private static final long serialVersionUID = 1L;

        OptionException(String message) {
            super(message);
        }
    }

    /** An option that was not added to the parser. */
    public static class UnknownOptionException extends OptionException {

        private static final long serialVersionUID = 1L;

        private final String optionName;

        UnknownOptionException(String optionName) {
            super("Unknown option '" + optionName + "'");
            this.optionName = optionName;
        }

        public String getOptionName() {
            return optionName;
        }
    }

    /** An option without its value, or with a value it cannot take. */
    public static class IllegalOptionValueException extends OptionException {

        private static final long serialVersionUID = 1L;

        private final transient Option option;
        private final String value;

        public IllegalOptionValueException(Option option, String value) {
            super(value == null ? "Option '--" + option.longForm() + "' needs a value"
                    : "Illegal value '" + value + "' for option '--" + option.longForm() + "'");
            this.option = option;
            this.value = value;
        }

        public Option getOption() {
            return option;
        }

        public String getValue() {
            return value;
        }
    }

    private final Map<String, Option> options = new HashMap<String, Option>();
    private final Map<String, Object> values = new HashMap<String, Object>();
    private String[] remainingArgs = new String[0];

    public final Option addOption(Option opt) {
        if (opt.shortForm() != null) {
            options.put("-" + opt.shortForm(), opt);
        }
        options.put("--" + opt.longForm(), opt);
        return opt;
    }

    public final Option addBooleanOption(char shortForm, String longForm) {
        return addOption(new Option.BooleanOption(shortForm, longForm));
    }

    public final Option addBooleanOption(String longForm) {
        return addOption(new Option.BooleanOption(longForm));
    }

    public final Option addStringOption(char shortForm, String longForm) {
        return addOption(new Option.StringOption(shortForm, longForm));
    }

    public final Option addStringOption(String longForm) {
        return addOption(new Option.StringOption(longForm));
    }

    public final Option addIntegerOption(char shortForm, String longForm) {
        return addOption(new Option.IntegerOption(shortForm, longForm));
    }

    public final Option addIntegerOption(String longForm) {
        return addOption(new Option.IntegerOption(longForm));
    }

    /**
     * @return the option's value (Boolean.TRUE for a flag that was given), or null
     */
    public final Object getOptionValue(Option opt) {
        return values.get(opt.longForm());
    }

    /**
     * @return the option's value, or <code>def</code> when it was not given
     */
    public final Object getOptionValue(Option opt, Object def) {
        Object v = values.get(opt.longForm());
        return v == null ? def : v;
    }

    /** @return the arguments that are not options */
    public final String[] getRemainingArgs() {
        return remainingArgs.clone();
    }

    /**
     * Parses the arguments; the values of an earlier parse are dropped.
     */
    public final void parse(String[] argv) throws IllegalOptionValueException, UnknownOptionException {
        values.clear();
        List<String> rest = new ArrayList<String>();
        int i = 0;
        while (i < argv.length) {
            String arg = argv[i++];
            if (arg.equals("--")) {
                while (i < argv.length) {
                    rest.add(argv[i++]);
                }
            } else if (arg.startsWith("--")) {
                String name = arg;
                String value = null;
                int eq = arg.indexOf('=');
                if (eq > 0) {
                    name = arg.substring(0, eq);
                    value = arg.substring(eq + 1);
                }
                Option opt = options.get(name);
                if (opt == null) {
                    throw new UnknownOptionException(name);
                }
                if (opt.wantsValue()) {
                    if (value == null) {
                        if (i >= argv.length) {
                            throw new IllegalOptionValueException(opt, null);
                        }
                        value = argv[i++];
                    }
                    // A repeated option keeps only its last value here. JArgs collects every
                    // value, and its getOptionValue hands them out one by one.
                    values.put(opt.longForm(), opt.parseValue(value));
                } else {
                    if (value != null) {
                        throw new IllegalOptionValueException(opt, value);
                    }
                    values.put(opt.longForm(), Boolean.TRUE);
                }
            } else if (arg.startsWith("-") && arg.length() > 1) {
                // Unlike JArgs, this stub lets a value option inside a group take the rest of the
                // group or the next argument ("-n5" gives n the value 5), and reports an unknown
                // letter there as UnknownOptionException. JArgs throws NotFlagException and
                // UnknownSuboptionException in those cases.
                for (int c = 1; c < arg.length(); c++) {
                    String name = "-" + arg.charAt(c);
                    Option opt = options.get(name);
                    if (opt == null) {
                        throw new UnknownOptionException(c == 1 && arg.length() == 2 ? arg : name);
                    }
                    if (opt.wantsValue()) {
                        String value;
                        if (c + 1 < arg.length()) {
                            value = arg.substring(c + 1);
                        } else if (i < argv.length) {
                            value = argv[i++];
                        } else {
                            throw new IllegalOptionValueException(opt, null);
                        }
                        values.put(opt.longForm(), opt.parseValue(value));
                        break;
                    }
                    values.put(opt.longForm(), Boolean.TRUE);
                }
            } else {
                rest.add(arg);
            }
        }
        remainingArgs = rest.toArray(new String[rest.size()]);
    }
}
