package com.vivo.vcodeimpl.db.entity;

/**
 * A row of a module's table; id is its _id once stored. getDelayTime is the ms a timed row waits
 * after its start time before it is uploaded.
 */
public abstract class DbEntity {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public abstract String getModuleId();

    public abstract String getEventId();

    public abstract long getDelayTime();

    public String getDescription() {
        return getClass().getSimpleName();
    }

    /** Brings derived columns up to date before the row is written. */
    public void prepare() {
    }
}
