// Stand-in for the Facebook SDK's obfuscated name of FacebookSdk: the same class, reached under both names.
package com.facebook;

public class C extends FacebookSdk {
}
