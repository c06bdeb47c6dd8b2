package com.talvotro.jms;

/**
 * A library that the user supplies: a jar, or a native library with the platform folder it
 * belongs in (win32, win64).
 */
public class LibraryDependency
{
    public final String name;
    public final String platform;

    public LibraryDependency(String name) {
        this(name, null);
    }

    public LibraryDependency(String name, String platform) {
        this.name = name;
        this.platform = platform;
    }
}
