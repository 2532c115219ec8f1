/*
 * Carries the deleted resource's id and its file path, both set once by the constructor.
 */
package com.dorlavio.core.foxitpep.model;

/** Posted on EventBus when a resource placed on a page (ctreePos set) is deleted. */
public class ResDeleteEvent {
    public String resourceId;
    public String filePath;

    public ResDeleteEvent(String resourceId, String filePath) {
        this.resourceId = resourceId;
        this.filePath = filePath;
    }
}
