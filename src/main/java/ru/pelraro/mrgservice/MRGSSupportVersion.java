/*
 * Constants for the support module's protocol, framework version and build.
 */
package ru.pelraro.mrgservice;

public class MRGSSupportVersion {
    public static final String PROTOCOL_VERSION = "1.0";

    public static final String FRAMEWORK_VERSION = "4.2.5";

    public static final String FRAMEWORK_BUILD = "11298";
}
