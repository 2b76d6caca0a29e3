/*
 * Carries one photo's result. Fields are set one by one and have no getters, so they are read back
 * only by serializing the object, as the JSON keys upload, picText, serverPath, localPath and id
 * read in PhotoTest show.
 */
package com.drarizo.natives.utils;

/**
 * What GoTakePhotoActivity hands back, as JSON under "result".
 */
public class PhotoResultEntity {

    private String selectType;
    private String picText;
    private String createTime;
    private String localPath;
    /**
     * A primitive, so it is false when never set, while unset String fields stay null.
     */
    private boolean upload;
    private String uploadTime;
    private String serverPath;
    private String id;

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }

    public void setPicText(String picText) {
        this.picText = picText;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setId(String id) {
        this.id = id;
    }
}
