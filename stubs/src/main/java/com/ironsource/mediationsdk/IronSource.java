// Stand-in for IronSource's IronSource class, the name by which IronSource is detected: the same class as its obfuscated q.
package com.ironsource.mediationsdk;

public class IronSource extends q {
}
