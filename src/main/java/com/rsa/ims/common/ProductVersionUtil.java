package com.rsa.ims.common;

import org.apache.commons.lang.StringUtils;

/**
 * Contains utility methods for working with product versions.
 *
 */
public class ProductVersionUtil {

    public static final String PRODUCT_ID = "AM";

    private static final int VERSION_NUMBERS = 5;
    private static final String BUILD_DATE_PREFIX = "build";


    /**
     * Returns the version prefixed with the product id, as
     * "AM M.m [SP servicePack] [P patch] [HF hotFix]"
     * <p>
     * Note that the servicePack, patch or hotFix details will only be displayed if
     * they are a non-zero values.
     * </p>
     *
     * @param version the version for which the external version string must
     *    be constructed.  Must not be null.
     * @return the external version of the version ({@link ProductVersion})
     *    prefixed with the product id.  Will not return null or the empty string
     */
    public static String getExternalVersionStringWithProductId(ReadOnlyProductVersion version) {
        return PRODUCT_ID +
            " " +
            getExternalVersionString(version);
    }

    /**
     * Returns the version as "M.m [SP servicePack] [P patch] [HF hotFix]"
     *
     * <p>
     * Note that the servicePack, patch or hotFix details will only be displayed if
     * they are a non-zero values.
     * </p>
     *
     * @param version the version for which the external version string must
     *    be constructed.  Must not be null.
     * @return the external version of the version ({@link ProductVersion}). Will
     *    not return null or the empty string
     */
    public static String getExternalVersionString(ReadOnlyProductVersion version) {

        StringBuilder versionStr = new StringBuilder();
        versionStr.append(version.getMajor());
        versionStr.append(".");
        versionStr.append(version.getMinor());

        // Zero components are left out. For example, 8.1 with service pack 2 and patch 3 gives
        // "8.1 SP 2 P 03".
        if (version.getServicePack() > 0) {
            versionStr.append(" SP ");
            versionStr.append(version.getServicePack());
        }

        if (version.getPatch() > 0) {
            versionStr.append(" P ");
            // Patch and hot fix numbers are padded to two digits, while the service pack number is
            // not.
            versionStr.append(String.format("%02d", version.getPatch()));
        }

        if (version.getHotFix() > 0) {
            versionStr.append(" HF ");
            versionStr.append(String.format("%02d", version.getHotFix()));
        }

        return versionStr.toString();
    }

    /**
     * Returns the version as
     * "major.minor.servicePack.patch.hotFix[-buildBuildLabel]"
     * <p>
     * The build label part is only appended if the version has a build label.
     * </p>
     *
     * @param version the version for which the internal version string must
     *    be constructed.  Must not be null.
     * @return the internal version of the version ({@link ProductVersion}).
     *    Will not return null or the empty string
     */
    public static String getInternalVersionString(ReadOnlyProductVersion version) {

        // This produces the form "8.1.2.3.0"; a build label of "1234" then gives
        // "8.1.2.3.0-build1234".
        String versionString = getInteralVersionStringWithoutBuildLabel(version);

        if (version.getBuildLabel() != null) {
            versionString = versionString + '-' + BUILD_DATE_PREFIX + version.getBuildLabel();
        }
        return versionString;

    }

    public static String getInteralVersionStringWithoutBuildLabel(ReadOnlyProductVersion version) {
        return Integer.toString(version.getMajor()) +
        "." + Integer.toString(version.getMinor()) +
        "." + Integer.toString(version.getServicePack()) +
        "." + Integer.toString(version.getPatch()) +
        "." + Integer.toString(version.getHotFix());
    }

    /**
     * Copies the source of a version into the destination.
     *
     * @param source the version to be copied.  Must not be null
     * @param dest the object to which to copy to the source to.
     *        Must not be null
     * @return the supplied <code>dest</code> parameter value
     */
    public static ProductVersion copyVersion(ReadOnlyProductVersion source, ProductVersion dest) {


        dest.setMajor(source.getMajor());
        dest.setMinor(source.getMinor());
        dest.setServicePack(source.getServicePack());
        dest.setPatch(source.getPatch());
        dest.setHotFix(source.getHotFix());
        // The build label is a String reference and is shared, not copied.
        dest.setBuildLabel(source.getBuildLabel());

        return dest;
    }

    /**
     * Creates and returns an {@link ProductVersion} instance based on the supplied
     * string.  It is expected to be in the format:
     * major.minor.servicePack.patch.hotFix[-[build]label]
     * where the major, minor, servicePack, patch, and hotFix should all be integers.
     *
     * @param versionString the string from which to parse the instance.
     *    Must not be null or the empty string
     * @return never null.
     * @throws VersionParseException if there is an error with the format of the
     *    string and the expected format
     */
    public static ProductVersion parseVersionFromString(String versionString) throws VersionParseException {
        return parseVersionFromString(versionString, new ProductVersion());
    }

    /**
     * Parses the supplied string into the given {@link ProductVersion} instance.
     * It is expected to be in the format:
     * major.minor.servicePack.patch.hotFix[-[build]label]
     * where the major, minor, service pack, patch, and hotFix should all be integers.
     *
     * @param versionString the string from which to parse the instance.
     *    Must not be null or the empty string
     * @return never null.
     * @throws VersionParseException if there is an error with the format of the
     *    string and the expected format
     */
    public static ProductVersion parseVersionFromString(String versionString, ProductVersion version) throws VersionParseException {

        // The build suffix is split off and stored in the version before the numeric parts are
        // checked, so a failure further down leaves the label already set on the supplied
        // instance.
        String buildlessVersionString = parseVersionBuildDate(versionString, version);

        if (StringUtils.isBlank(versionString)) {
            throw new VersionParseException(
                    "versionString must not be null or the empty string");
        }

        // Exactly five dot-separated parts are required. For example, "8.1" or "8.1.2.3.0.1" is
        // rejected.
        String[] versionParts = buildlessVersionString.split("\\.");
        if (versionParts.length != VERSION_NUMBERS) {
            throw new VersionParseException(
                    "Invalid version string format.  Expected format is " +
                    " major.minor.servicepack.patch.hotfix[-buildchangelist#] actual value " + versionString);
        }

        // Each component is written to the version as soon as it parses, so an error partway
        // through leaves the earlier fields changed.
        try {
            version.setMajor(Integer.parseInt(versionParts[0]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                    "The major version number must be a valid integer", e);
        }

        try {
            version.setMinor(Integer.parseInt(versionParts[1]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                    "The minor version number must be a valid integer", e);
        }

        try {
            version.setServicePack(Integer.parseInt(versionParts[2]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                    "The service pack version number must be a valid integer", e);
        }

        try {
            version.setPatch(Integer.parseInt(versionParts[3]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                "The patch version number must be a valid integer", e);
        }

        try {
            version.setHotFix(Integer.parseInt(versionParts[4]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                "The hot fix version number must be a valid integer", e);
        }
        return version;
    }

    private static String parseVersionBuildDate(String versionString, ProductVersion version) throws VersionParseException{
        // The string is split at the first '-', so everything after it, including any further
        // hyphens, becomes the label.
        int index = versionString.indexOf("-");

        if (index == -1) {
            version.setBuildLabel(null);
            return versionString;
        }

        String buildlessVersion = versionString.substring(0, index);
        String buildString = versionString.substring(index + 1);

        // The "build" prefix is optional. Both "8.1.0.0.0-build77" and "8.1.0.0.0-77" store the
        // label "77".
        if (buildString.startsWith(BUILD_DATE_PREFIX)) {
            buildString = buildString.substring(BUILD_DATE_PREFIX.length());
        }

        // A hyphen followed by nothing, or by only "build", leaves the build label null.
        if (StringUtils.isBlank(buildString)) {
            version.setBuildLabel(null);
        } else {
            version.setBuildLabel(buildString);
        }

        return buildlessVersion;
    }

    /**
     * Creates and returns an {@link ProductVersion} instance based on the supplied
     * string.  It is expected to be in the format:
     * major.minor [SP servicePack] [P patch] [HF hotFix]
     * where the major, minor, servicePack, patch, and hotFix should all be integers.
     * The service pack, patch, and hotFix are all optional
     *
     * @param versionString the string from which to parse the instance.
     * @return the parsed {@link ProductVersion}.  Never null.
     * @throws VersionParseException if there is an error with the format of the
     *    string and the expected format
     */
    public static ProductVersion parseVersionFromDisplayString(String versionString) throws VersionParseException {
        return parseVersionFromDisplayString(versionString, new ProductVersion());
    }

    /**
     * Parses the supplied string into the given {@link ProductVersion} instance.
     * It is expected to be in the format:
     * major.minor [SP servicePack] [P patch] [HF hotFix]
     * where the major, minor, servicePack, patch, and hotFix should all be integers.
     * The service pack, patch, and hotFix are all optional
     *
     * @param versionString the string from which to parse the instance.
     * @return the parsed {@link ProductVersion}.  Never null.
     * @throws VersionParseException if there is an error with the format of the
     *    string and the expected format
     */
    public static ProductVersion parseVersionFromDisplayString(String versionString, ProductVersion version) throws VersionParseException {
        // Tokens are the major.minor part followed by type/number pairs, so a valid token count is
        // always odd. For example, "8.1 SP 2 P 3" has 5 tokens.
        String[] versionParts = versionString.split("\\s+");
        if (versionParts.length % 2 != 1) {
            throw new VersionParseException("Invalid display version format. " +
                "Expected format is " +
                "major.minor [SP servicePack] [P patch] [HF hotFix]");
        }

        String[] majorMinorParts = versionParts[0].split("\\.");
        if (majorMinorParts.length != 2) {
            throw new VersionParseException("Invalid display version format. " +
                "Expected format is " +
                "major.minor [SP servicePack] [P patch] [HF hotFix]");
        }

        try {
            version.setMajor(Integer.parseInt(majorMinorParts[0]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                "The major version number must be a valid integer", e);
        }

        try {
            version.setMinor(Integer.parseInt(majorMinorParts[1]));
        }
        catch (NumberFormatException e) {
            throw new VersionParseException(
                "The minor version number must be a valid integer", e);
        }

        // These fields are reset because the loop treats a non-zero value as already seen, and the
        // target instance may hold earlier data.
        version.setServicePack(0);
        version.setPatch(0);
        version.setHotFix(0);
        for (int i = 1; i < versionParts.length; i += 2) {
            String versionType = versionParts[i];
            String versionNumber = versionParts[i + 1];

            // Type tokens match case-insensitively, so "sp", "p" and "hf" are accepted.
            if (versionType.equalsIgnoreCase("SP")) {
                if (version.getServicePack() != 0) {
                    throw new VersionParseException(
                            "Multiple service pack version numbers were found");
                }
                // Order is enforced through the non-zero checks: SP must come before P and HF, and
                // P before HF.
                if (version.getPatch() != 0 || version.getHotFix() != 0) {
                    throw new VersionParseException("The service pack version " +
                        "number version must appear before the patch and hot " +
                        "fix version numbers");
                }

                try {
                    version.setServicePack(Integer.parseInt(versionNumber));
                }
                catch (NumberFormatException e) {
                    throw new VersionParseException(
                            "The service pack version number must be a valid integer", e);
                }
            }
            else if (versionType.equalsIgnoreCase("P")) {
                if (version.getPatch() != 0) {
                    throw new VersionParseException(
                            "Multiple patch version numbers were found");
                }
                if (version.getHotFix() != 0) {
                    throw new VersionParseException("The patch version " +
                        "number version must appear before the hot fix version " +
                        "number");
                }

                try {
                    version.setPatch(Integer.parseInt(versionNumber));
                }
                catch (NumberFormatException e) {
                    throw new VersionParseException(
                            "The patch version number must be a valid integer", e);
                }
            }
            else if (versionType.equalsIgnoreCase("HF")) {
                if (version.getHotFix() != 0) {
                    throw new VersionParseException(
                            "Multiple hot fix version numbers were found");
                }

                try {
                    version.setHotFix(Integer.parseInt(versionNumber));
                }
                catch (NumberFormatException e) {
                    throw new VersionParseException(
                            "The hot fix version number must be a valid integer", e);
                }
            }
            else {
                throw new VersionParseException("Unknown version " +
                    "component type '" + versionType + "'.  Expected values" +
                    " are  SP, P, and HF.");
            }
        }
        return version;
    }

    /**
     * Returns the result of comparing two {@link ReadOnlyProductVersion}
     * instances.  This method performs the following comparisons:
     * <ol>
     * <li>Compares the major versions</li>
     * <li>Compares the minor versions</li>
     * <li>Compares the service pack versions</li>
     * <li>Compares the patch version</li>
     * <li>Compares the hot fix version</li>
     * <li>Compares the build labels</li>
     * </ol>
     * <p>
     * Zero will be returned if all version components are equal.  A positive result
     * value will result if <code>a</code> has a later version.  A
     * negative result value will result if <code>b</code> has a later version.
     * </p>
     * <p>
     * A null build label will be sorted as being less than any non-null build label.
     * </p>
     *
     * @param a the first {@link ReadOnlyProductVersion}.  Must not be null.
     * @param b the second {@link ReadOnlyProductVersion}.  Must not be null.
     *
     * @return 0 if the versions are equal, a positive value if version a is later version,
     *    and a negative value if version b is later.
     */
    public static int compare(ReadOnlyProductVersion a, ReadOnlyProductVersion b) {

        // compare the major versions
        int result = a.getMajor() - b.getMajor();

        // if they are the same, compare the minor versions
        if (result == 0) {
            // Each level is compared only when all higher levels are equal. The difference gives
            // the sign; for example, minor 3 against minor 5 gives -2.
            result = a.getMinor() - b.getMinor();

            // if they are the same, compare the service pack versions
            if (result == 0) {
                result = a.getServicePack() - b.getServicePack();

                // if they are the same, compare the patch versions
                if (result == 0) {
                    result = a.getPatch() - b.getPatch();

                    if (result == 0) {
                        result = a.getHotFix() - b.getHotFix();

                        if (result == 0) {
                            // Build labels are compared as strings, not as numbers, so "9" sorts
                            // after "10".
                            if(a.getBuildLabel() == null && b.getBuildLabel() == null) {
                                //if no build labels, the are equal
                                return 0;
                            } else if (a.getBuildLabel() == null && b.getBuildLabel() != null) {
                                //if b has a build and a doesn't, b's build is greater
                                return -1;
                            } else if (a.getBuildLabel() != null && b.getBuildLabel() == null) {
                                //if a has a build and b doesn't, a's build is greater
                                return 1;
                            } else {
                                //they both have builds, check on the return
                                return a.getBuildLabel().compareTo(b.getBuildLabel());
                            }
                        }
                    }
                }
            }
        }

        // returning the calculated value
        return result;
    }


}
