/*
 * Plain record of one file in a transfer: id, owning group id, type, extension, name, size,
 * thumbnail and path, transfer status, video duration, progress and cancel flag. It has no session
 * or DAO link of its own; FileGroup.getFileInfoList loads instances by the group's id, which this
 * class keeps in fileGroup. Getters for numeric and boolean fields read null as 0, 0.0 or false.
 */
package com.cylerix.android.dao.model;

public class FileInfo {

    private String  fileId;         // 主键
    private Long    fileGroup;      // 关联FileGroup外键
    private Integer fileType;       // 文件类型
    private String  ext;            // 扩展名
    private String  fileName;       // 文件名
    private Long    fileSize;       // 文件大小
    private String  fileThumb;      // 文件缩略图目录
    private String  filePath;       // 文件路径
    private Integer fileStatus;     // 传输状态
    private Long    fileDuration;   // 视频持续时间
    private Double  progress;       // 进度
    private Boolean isCancel;       // 传输是否取消

    public FileInfo() {
    }

    /**
     * Sets only the id; all other fields stay null and their getters return the defaults.
     */
    public FileInfo(String fileId) {
        this.fileId = fileId;
    }

    public FileInfo(String fileId, Long fileGroup, Integer fileType, String ext, String fileName, Long fileSize, String fileThumb, String filePath, Integer fileStatus, Long fileDuration, Double progress, Boolean isCancel) {
        this.fileId = fileId;
        this.fileGroup = fileGroup;
        this.fileType = fileType;
        this.ext = ext;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileThumb = fileThumb;
        this.filePath = filePath;
        this.fileStatus = fileStatus;
        this.fileDuration = fileDuration;
        this.progress = progress;
        this.isCancel = isCancel;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Returns 0L for null, so an unassigned file and a group with id 0 look the same.
     */
    public Long getFileGroup() {
        return (this.fileGroup == null ? 0L : this.fileGroup);
    }

    public void setFileGroup(Long fileGroup) {
        this.fileGroup = fileGroup;
    }

    public Integer getFileType() {
        return (this.fileType == null ? 0 : this.fileType);
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return (this.fileSize == null ? 0L : this.fileSize);
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileThumb() {
        return this.fileThumb;
    }

    public void setFileThumb(String fileThumb) {
        this.fileThumb = fileThumb;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getFileStatus() {
        // A null status reads as 0, like every other numeric getter here.
        return (this.fileStatus == null ? 0 : this.fileStatus);
    }

    public void setFileStatus(Integer fileStatus) {
        this.fileStatus = fileStatus;
    }

    public Long getFileDuration() {
        return (this.fileDuration == null ? 0L : this.fileDuration);
    }

    public void setFileDuration(Long fileDuration) {
        this.fileDuration = fileDuration;
    }

    public Double getProgress() {
        // A null progress reads as 0.0, the same as a transfer that has not moved.
        return (this.progress == null ? 0.00D : this.progress);
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }

    public Boolean getIsCancel() {
        // A null cancel flag reads as false, so an unset file counts as not cancelled.
        return (this.isCancel == null ? false : this.isCancel);
    }

    public void setIsCancel(Boolean isCancel) {
        this.isCancel = isCancel;
    }
}
