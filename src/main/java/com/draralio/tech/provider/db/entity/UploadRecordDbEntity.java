/*
 * Plain holder for one upload_record row. Type and taskId are fixed at construction, record can be
 * replaced before an update, and id stays 0 until DB sets it after an insert or a read.
 */
package com.draralio.tech.provider.db.entity;

/**
 * 上传记录: type (1 话题, 0 回复), taskId and the DraftInfo JSON.
 */
public class UploadRecordDbEntity {
    private long id;
    private int type;
    private String taskId;
    private String record;

    public UploadRecordDbEntity(int type, String taskId, String record) {
        this.type = type;
        this.taskId = taskId;
        this.record = record;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
