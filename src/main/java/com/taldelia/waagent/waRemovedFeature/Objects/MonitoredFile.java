/*
 * Serializable record of a file name, its last-modified time and whether the file has been
 * assigned. The assigned flag is stored as 1 or -1 rather than as a boolean.
 */
package com.taldelia.waagent.waRemovedFeature.Objects;

import java.io.Serializable;

public class MonitoredFile implements Serializable {

    private String name;

    /**
     * hasBeenAssigned() treats only 1 as true, and both the constructor and the setter write 1 or
     * -1.
     */
    private int hasBeenAssigned; // -1 == false, 1 == true

    private long lastModified;

    public MonitoredFile(String name, boolean hasBeenAssigned, long lastModified) {
        this.name = name;
        if (hasBeenAssigned) {
            this.hasBeenAssigned = 1;
        } else {
            this.hasBeenAssigned = -1;
        }
        this.lastModified = lastModified;
    }

    public String getName() {
        return name;
    }

    public boolean hasBeenAssigned() {
        return hasBeenAssigned == 1;
    }

    public void setHasBeenAssigned(boolean b) {
        hasBeenAssigned = b ? 1 : -1;
    }

    public long getLastModified() {
        return lastModified;
    }

}
