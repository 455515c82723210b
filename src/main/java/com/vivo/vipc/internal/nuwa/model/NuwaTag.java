package com.vivo.vipc.internal.nuwa.model;

/** What a bound card shows and where it came from: producer package, schema and view. */
public class NuwaTag {
    public String jsonContent;
    public String pageName;
    public String moduleName;
    public String viewName;
}
