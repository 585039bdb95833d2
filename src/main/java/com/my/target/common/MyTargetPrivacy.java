package com.my.target.common;

/**
 * The readable name of the CCPA switch c_2, by which the switch is detected.
 */
public class MyTargetPrivacy extends c_2 {
}
