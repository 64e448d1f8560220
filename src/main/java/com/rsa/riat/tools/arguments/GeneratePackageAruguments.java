/*
 * Argument set that only passes the parser to CommandArguments.
 */
package com.rsa.riat.tools.arguments;

import jargs.gnu.CmdLineParser;

public class GeneratePackageAruguments extends CommandArguments {

    public GeneratePackageAruguments(CmdLineParser parser) {
        super(parser);
    }

}
