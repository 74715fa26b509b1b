/*
 * Plain data holder for a push registration record: a numeric id, a project id, a GCM registration
 * id and a description, each with a getter and setter.
 */
package com.lantarix.malinois;

public class GcmModel {

    private int id;
    private String projectId;
    private String gcmId;
    private String descr;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getProjectId() {
        return projectId;
    }
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
    public String getGcmId() {
        return gcmId;
    }
    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }
    public String getDescr(){
        return descr;
    }
    public void setDescr(String value){
        this.descr = value;
    }

    /**
     * Creates an instance with all fields unset (0 or null), to be filled through the setters.
     */
    public GcmModel() {}

    public GcmModel(int id, String projectId, String gcmId, String descr) {
        this.id = id;
        this.projectId = projectId;
        this.gcmId = gcmId;
        this.descr = descr;
    }

}
