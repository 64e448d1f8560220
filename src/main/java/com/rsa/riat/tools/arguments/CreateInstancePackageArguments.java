/*
 * Arguments for packaging an instance: uses admin user mode without a master password and adds an
 * instance-pkg-secret option. parse and validate extend the base versions. validate prompts for
 * the secret when it was not given and rejects an empty one.
 */
package com.rsa.riat.tools.arguments;

import com.rsa.riat.tools.ConfigureRIATCmd;

import jargs.gnu.CmdLineParser;

public class CreateInstancePackageArguments extends CommandArguments
{
  private CmdLineParser.Option packageEncryptionSecretOpt;
  private char[] packageEncryptionSecret;
  
   public CreateInstancePackageArguments(CmdLineParser parser) {
        // false selects the admin user and password mode of CommandArguments.
        super(parser, false);
   }
  
   @Override
   public void parse() throws IllegalArgumentException {
       super.parse();
       
       String temp = (String)parser.getOptionValue(packageEncryptionSecretOpt);
       if(temp != null) {
           packageEncryptionSecret = temp.toCharArray();
       }
   }
   
   @Override
   public void validate() throws IllegalArgumentException {
       // Base validation runs first, so the runtime, locations and admin credentials are checked
       // before the secret is requested.
       super.validate(false, null, null);
       
       packageEncryptionSecret = getPassword(packageEncryptionSecret, "instance-pkg-secret", false);
       if(packageEncryptionSecret == null || packageEncryptionSecret.length < 1) {
           throw new IllegalArgumentException(ConfigureRIATCmd.format("invalid-instance-pkg-secret"));
       }
   }
   
   @Override
   public void addOptions() {
       super.addOptions();
       // Long form only; no short letter is registered for this option.
       packageEncryptionSecretOpt = parser.addStringOption("instance-pkg-secret");
   }
   
   public void setPackageEncryptionSecret(char[] packageEncryptionSecret) {
       this.packageEncryptionSecret = packageEncryptionSecret;
   }
   
   public char[] getPackageEncryptionSecret() {
       return packageEncryptionSecret;
   }
}
