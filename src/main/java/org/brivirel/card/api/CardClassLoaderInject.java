/*
 * Holds a shared class loader and an int version in mutable, public static fields.
 */
package org.brivirel.card.api;

public class CardClassLoaderInject {
    public static ClassLoader mClassLoader;
    public static int quickAppVersion;
}
