/*
 * Entity for one batch of files sent or received between two devices, with sender and receiver
 * names, device ids and thumbs, file count, total size, creation time and channel id. After
 * __setDaoSession attaches a session, getFileInfoList loads the group's FileInfo rows by
 * fileGroupId on first access and caches them until resetFileInfoList. delete, update and refresh
 * pass this object to the session's FileGroupDao, and like the list getter they throw DaoException
 * while detached. Numeric and boolean getters read null as 0 or false.
 */
package com.cylerix.android.dao.model;

import com.cylerix.android.dao.DaoSessionFile;
import com.cylerix.android.dao.FileGroupDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class FileGroup {

    /**
     * May be null before insertion; its getter, unlike the numeric ones, returns it unchanged.
     */
    private Long fileGroupId;        // 主键
    private String fromName;         // 发送方用户昵称
    private String toName;           // 接收方用户昵称
    private String fromDeviceId;     // 发送方
    private String toDeviceId;       // 接收方
    private String fromDeviceThumb;  // 发送方设备类型
    private String toDeviceThumb;    // 接收方设备类型
    private Integer fileCount;       // 文件个数
    private Long fileSize;           // 文件总大小
    private Long createTime;         // 生成时间
    private String socketChannelId;  // 服务器通道号
    /**
     * Nullable; getIsSend reports null as false.
     */
    private Boolean isSend;          // 是否是发送  TRUE：发送 FALSE：接收

    private List<FileInfo> fileInfoList;   // 文件信息列表
    private transient DaoSessionFile daoSession;
    /**
     * Set only through __setDaoSession; null means detached.
     */
    private transient FileGroupDao myDao;    // MyDao

    public FileGroup() {
    }

    public FileGroup(Long id) {
        this.fileGroupId = id;
    }

    /**
     * The first argument, named deviceId, is stored as fileGroupId.
     */
    public FileGroup(Long deviceId, String fromName, String toName, String fromDeviceId, String toDeviceId, String fromDeviceThumb, String toDeviceThumb, Integer fileCount, Long fileSize, Long createTime, String socketChannelId, Boolean isSend) {
        this.fileGroupId = deviceId;
        this.fromName = fromName;
        this.toName = toName;
        this.fromDeviceId = fromDeviceId;
        this.toDeviceId = toDeviceId;
        this.fromDeviceThumb = fromDeviceThumb;
        this.toDeviceThumb = toDeviceThumb;
        this.fileCount = fileCount;
        this.fileSize = fileSize;
        this.createTime = createTime;
        this.socketChannelId = socketChannelId;
        this.isSend = isSend;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSessionFile daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, detaching the entity from then on.
        myDao = daoSession != null ? daoSession.getFileGroupDao() : null;
    }

    public Long getFileGroupId() {
        return this.fileGroupId;
    }

    public void setFileGroupId(Long fileGroupId) {
        this.fileGroupId = fileGroupId;
    }

    public String getFromName() {
        return this.fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return this.toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getFromDeviceId() {
        return this.fromDeviceId;
    }

    public void setFromDeviceId(String fromDeviceId) {
        this.fromDeviceId = fromDeviceId;
    }

    public String getToDeviceId() {
        return this.toDeviceId;
    }

    public void setToDeviceId(String toDeviceId) {
        this.toDeviceId = toDeviceId;
    }

    public String getFromDeviceThumb() {
        return this.fromDeviceThumb;
    }

    public void setFromDeviceThumb(String fromDeviceThumb) {
        this.fromDeviceThumb = fromDeviceThumb;
    }

    public String getToDeviceThumb() {
        return this.toDeviceThumb;
    }

    public void setToDeviceThumb(String toDeviceThumb) {
        this.toDeviceThumb = toDeviceThumb;
    }

    /**
     * Null count, size and time all read as 0, so a group that was never filled in reports 0 files
     * of 0 bytes.
     */
    public Integer getFileCount() {
        return (this.fileCount == null ? 0 : this.fileCount);
    }

    public void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }

    public Long getFileSize() {
        return (this.fileSize == null ? 0L : this.fileSize);
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getCreateTime() {
        return (this.createTime == null ? 0L : this.createTime);
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getSocketChannelId() {
        return this.socketChannelId;
    }

    public void setSocketChannelId(String socketChannelId) {
        this.socketChannelId = socketChannelId;
    }

    /**
     * A null flag reads as false, the receive case in the field's own convention.
     */
    public Boolean getIsSend() {
        return (this.isSend == null ? false : this.isSend);
    }

    public void setIsSend(Boolean isSend) {
        this.isSend = isSend;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FileInfo> getFileInfoList() {
        if (fileInfoList == null) {
            // The session is copied to a local before the check; the check itself is on myDao,
            // which __setDaoSession sets together with it.
            final DaoSessionFile daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loads FileInfo rows by the current fileGroupId. Changing fileGroupId later does not
            // reload; resetFileInfoList must be called first.
            List<FileInfo> fileInfoListNew = daoSession.getFileInfoDao()._queryFileGroup_FileInfoList(fileGroupId);
            synchronized (this) {
                // Checked again under the lock so a list stored by another thread meanwhile is
                // kept and this result dropped.
                if (fileInfoList == null) {
                    fileInfoList = fileInfoListNew;
                }
            }
        }
        return fileInfoList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFileInfoList() {
        fileInfoList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Each of delete, update and refresh checks myDao first and throws DaoException when
        // detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
