package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.Body;

/**
 * One call on the bus: the action (1 one reply, 2 notifications only, 3 both), the package whose
 * VipcProvider serves it, the schema, the storage that carries the data and the payload.
 */
public class Request {
    private int action;
    private String contentProviderPkgName;
    private String schema;
    private String storage;
    private Body body;

    public Request(int action, String contentProviderPkgName, String schema, String storage, Body body) {
        this.action = action;
        this.contentProviderPkgName = contentProviderPkgName;
        this.schema = schema;
        this.storage = storage;
        this.body = body;
    }

    public int getAction() {
        return action;
    }

    public String getContentProviderPkgName() {
        return contentProviderPkgName;
    }

    public String getSchema() {
        return schema;
    }

    public String getStorage() {
        return storage;
    }

    public Body getBody() {
        return body;
    }

    void recycle() {
        body = null;
    }
}
