/*
 * Stores and reads transfer history through greenDAO DAOs taken from the file session of
 * CoreService's database module: one group row per transfer, file rows linked to it, and
 * connected-user rows. insertFileGroup writes a group, reads back the highest group id, then
 * writes one file row per item under the key fileId_fromDeviceId_toDeviceId. updateFileStatus and
 * updateFileThumb rebuild that same key to find those rows later. The list readers turn groups
 * back into PortalContentModel objects, newest first, treating a group whose only item has type 9
 * as a text entry.
 */
package com.cylerix.android.dao.module.file;

import android.text.TextUtils;

import com.cylerix.android.dao.ConnectUserDao;
import com.cylerix.android.dao.FileGroupDao;
import com.cylerix.android.dao.FileInfoDao;
import com.cylerix.android.dao.model.ConnectUser;
import com.cylerix.android.dao.model.FileGroup;
import com.cylerix.android.dao.model.FileInfo;
import com.cylerix.android.dao.module.CoreService;
import com.cylerix.android.keepdrop.data.socket.SocketBroadcast;
import com.cylerix.android.keepdrop.manager.IdManager;
import com.cylerix.android.keepdrop.model.DeviceUserModel;
import com.cylerix.android.keepdrop.model.FileGroupModel;
import com.cylerix.android.keepdrop.model.FileTextModel;
import com.cylerix.android.keepdrop.model.PortalContentModel;
import com.cylerix.android.keepdrop.util.PortalTransUtil;
import com.cylerix.android.keepdrop.util.UnReadFileUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class FileModule {
    private static final String TAG = "FileModule";
    private static FileModule instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FileModule getInstance() {
        if (instance == null) {
            instance = new FileModule();
        }
        return instance;
    }

    /**
     * Each DAO getter looks the session up again through CoreService, so the database module must
     * be available before any method here runs.
     */
    public FileGroupDao getFileGroupDao() {
        return CoreService.getInstance().getDbModule().getDaoSessionFile().getFileGroupDao();
    }

    public FileInfoDao getFileInfoDao() {
        return CoreService.getInstance().getDbModule().getDaoSessionFile().getFileInfoDao();
    }

    public ConnectUserDao getConnectUserDao() {
        return CoreService.getInstance().getDbModule().getDaoSessionFile().getConnectUserDao();
    }

    /**
     * No ordering is applied, so rows come back in whatever order the query returns them.
     */
    public List<FileGroup> getFileGroupList() {
        QueryBuilder<FileGroup> qb = getFileGroupDao().queryBuilder();
        Query<FileGroup> query = qb.build();
        return query.list();
    }

    public List<FileInfo> getFileInfoList() {
        QueryBuilder<FileInfo> qb = getFileInfoDao().queryBuilder();
        Query<FileInfo> query = qb.build();
        return query.list();
    }

    /**
     * Saves the group with the current time as its creation time, then takes the row with the
     * largest FileGroupId as the new group's id. This relies on ids rising with each insert.
     */
    public void insertFileGroup(PortalContentModel contentModel) {
        FileGroup fileGroup = new FileGroup();
        fileGroup.setFromName(contentModel.getFromName());
        fileGroup.setCreateTime(System.currentTimeMillis());
        fileGroup.setFileCount(contentModel.getFileCount());
        fileGroup.setFileSize(contentModel.getFileSize());
        fileGroup.setToName(contentModel.getToName());
        fileGroup.setToDeviceId(contentModel.getToDeviceId());
        fileGroup.setFromDeviceId(contentModel.getFromDeviceId());
        fileGroup.setIsSend(contentModel.isSend());
        fileGroup.setFromDeviceThumb(contentModel.getFromDeviceThumb());
        fileGroup.setToDeviceThumb(contentModel.getToDeviceThumb());
        getFileGroupDao().insertOrReplaceInTx(fileGroup);

        QueryBuilder<FileGroup> qb = getFileGroupDao().queryBuilder();
        qb.orderDesc(FileGroupDao.Properties.FileGroupId).limit(1);
        List<FileGroup> list = qb.build().list();
        // Stays 0 when the read-back finds no row, and then no file rows are written for this
        // group.
        long fileGroupId = 0;
        if (list != null && !list.isEmpty()) {
            FileGroup response = list.get(0);
            LogUtils.i(TAG, response.getFromName() + " " + response.getFileGroupId());
            fileGroupId = response.getFileGroupId();
            // The id is written back into contentModel before PortalTransUtil builds the item
            // list, so the models built from it carry the new group id.
            contentModel.setFileGroupId(fileGroupId);
        }
        List<FileGroupModel> fileList = PortalTransUtil.getFileGroupList(contentModel);

        // Null or empty device ids become empty strings, so the key always has both separators:
        // file id a1 from D1 to no device gives a1_D1_.
        String fromDeviceId = TextUtils.isEmpty(contentModel.getFromDeviceId()) ? "" : contentModel.getFromDeviceId();
        String toDeviceId = TextUtils.isEmpty(contentModel.getToDeviceId()) ? "" : contentModel.getToDeviceId();
        if (!fileList.isEmpty() && fileGroupId != 0) {
            for (FileGroupModel model : fileList) {
                insertFileInfo(model, fileGroupId, fromDeviceId, toDeviceId);
            }
        }
    }

    /**
     * Keys the row as fileId_fromDeviceId_toDeviceId. The same file id sent between different
     * device pairs therefore gets separate keys. updateFileStatus and updateFileThumb match on
     * this exact string.
     */
    public void insertFileInfo(FileGroupModel fileModel, long fileGroupId, String fromDeviceId, String toDeviceId) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileId(fileModel.getFileId() + "_" + fromDeviceId + "_" + toDeviceId);
        fileInfo.setFileGroup(fileGroupId);
        fileInfo.setFileType(fileModel.getFileType());
        fileInfo.setFileSize(fileModel.getFileSize());
        fileInfo.setExt(fileModel.getExt());
        fileInfo.setFileName(fileModel.getFileName());
        fileInfo.setFileThumb(fileModel.getFilePath());
        fileInfo.setFilePath(fileModel.getFilePath());
        fileInfo.setFileStatus(fileModel.getFileStatus());
        fileInfo.setFileDuration(fileModel.getFileDuration());
        // Progress is stored as a double. The readers narrow it back to float with floatValue.
        fileInfo.setProgress((double) fileModel.getProgress());
        fileInfo.setIsCancel(fileModel.isCancel());
        // This second assignment replaces the file path set as thumb above, so the stored thumb is
        // the thumbnail path.
        fileInfo.setFileThumb(fileModel.getThumbFilePath());
        getFileInfoDao().insertOrReplaceInTx(fileInfo);
    }

    /**
     * Reads all groups newest first, drops text entries, and converts the rest through
     * PortalTransUtil. When the socket's uuid equals a group's sender or receiver device id, that
     * side's name is replaced with the socket's name. For example, uuid D1 matching fromDeviceId
     * sets fromName to socket.getName().
     */
    public List<PortalContentModel> getPortalList(SocketBroadcast socket) {
        String socketUUid = "";
        if (socket != null) {
            socketUUid = socket.getUuid();
        }
        List<PortalContentModel> portalContentModelList = new ArrayList<>();
        QueryBuilder<FileGroup> qb = getFileGroupDao().queryBuilder();
        qb.orderDesc(FileGroupDao.Properties.CreateTime);
        List<FileGroup> list = qb.build().list();
        if (list != null && !list.isEmpty()) {
            for (FileGroup response : list) {
                if (response != null) {
                    PortalContentModel portalContentModel = new PortalContentModel(response.getFileGroupId(), response.getFromName(), response.getFromDeviceId(),
                            response.getToName(), response.getToDeviceId(), response.getFileCount(),
                            response.getFileSize(), response.getIsSend(), response.getCreateTime(),
                            response.getFromDeviceThumb(), response.getToDeviceThumb(), getFileInfoList(response));
                    if (!isTextModel(portalContentModel)) {
                        PortalContentModel portalModel = PortalTransUtil.getPortalModel(portalContentModel);
                        portalModel = PortalTransUtil.updatePortalModel(portalModel);
                        // A null socket leaves the uuid empty, so renaming is skipped and stored
                        // names are kept.
                        if (!StringUtils.isEmpty(socketUUid)) {
                            if (socketUUid.equals(portalModel.getFromDeviceId())) {
                                portalModel.setFromName(socket.getName());
                            }
                            // Both checks run, so a group whose sender and receiver are both this
                            // uuid gets both names replaced.
                            if (socketUUid.equals(portalModel.getToDeviceId())) {
                                portalModel.setToName(socket.getName());
                            }
                        }
                        portalContentModelList.add(portalModel);
                    }
                }
            }
        }
        return portalContentModelList;
    }

    /**
     * Returns groups where uuid is the sender or the receiver, newest first. Unlike getPortalList,
     * text entries are kept, and their item list is swapped for one FileTextModel.
     */
    public List<PortalContentModel> getPortalListByUser(String uuid) {
        List<PortalContentModel> portalContentModelList = new ArrayList<>();
        QueryBuilder<FileGroup> qb = getFileGroupDao().queryBuilder();
        qb.whereOr(FileGroupDao.Properties.FromDeviceId.eq(uuid), FileGroupDao.Properties.ToDeviceId.eq(uuid));
        qb.orderDesc(FileGroupDao.Properties.CreateTime);
        List<FileGroup> list = qb.build().list();
        if (list != null && !list.isEmpty()) {
            for (FileGroup response : list) {
                if (response != null) {
                    PortalContentModel model = new PortalContentModel(response.getFileGroupId(), response.getFromName(), response.getFromDeviceId(),
                            response.getToName(), response.getToDeviceId(), response.getFileCount(),
                            response.getFileSize(), response.getIsSend(), response.getCreateTime(),
                            response.getFromDeviceThumb(), response.getToDeviceThumb(), getFileInfoList(response));
                    if (isTextModel(model)) {
                        FileTextModel textModel = getFileText(response);
                        // Clearing first leaves the text model as the entry's only item.
                        model.getFileList().clear();
                        model.getFileList().add(textModel);
                    } else {
                        // Non-text groups go through the same two PortalTransUtil steps as in
                        // getPortalList, but names are not replaced here.
                        model = PortalTransUtil.getPortalModel(model);
                        model = PortalTransUtil.updatePortalModel(model);
                    }
                    portalContentModelList.add(model);
                }
            }
        }
        return portalContentModelList;
    }

    /**
     * Maps each file row linked to the group into a FileGroupModel. A null or empty thumb becomes
     * an empty string, and fixed values fill fields that are not stored: an empty string, two
     * zeros and false.
     */
    public ArrayList<FileGroupModel> getFileInfoList(FileGroup response) {
        ArrayList<FileGroupModel> fileGroupList = new ArrayList<>();
        List<FileInfo> list = response.getFileInfoList();
        if (list != null && !list.isEmpty()) {
            for (FileInfo fileInfo : list) {
                FileGroupModel model = new FileGroupModel(fileInfo.getFileId(), fileInfo.getFileType(), fileInfo.getExt(), fileInfo.getFileName()
                        , fileInfo.getFileSize(), "", StringUtils.isEmpty(fileInfo.getFileThumb()) ? "" : fileInfo.getFileThumb()
                        , fileInfo.getFilePath(), 0, 0, fileInfo.getFileStatus()
                        , fileInfo.getFileDuration(), false, fileInfo.getProgress().floatValue(), fileInfo.getIsCancel());
                fileGroupList.add(model);
            }
        }
        return fileGroupList;
    }

    /**
     * Builds a text model from the first linked file row only, since the loop returns on its first
     * pass. Returns null when the group has no rows.
     */
    public FileTextModel getFileText(FileGroup response) {
        List<FileInfo> list = response.getFileInfoList();
        if (list != null && !list.isEmpty()) {
            for (FileInfo fileInfo : list) {
                FileTextModel model = new FileTextModel(fileInfo.getFileId(), fileInfo.getFileType(), fileInfo.getExt(), fileInfo.getFileName()
                        , fileInfo.getFileSize(), "", StringUtils.isEmpty(fileInfo.getFileThumb()) ? "" : fileInfo.getFileThumb()
                        , fileInfo.getFilePath(), 0, 0, fileInfo.getFileStatus()
                        , fileInfo.getFileDuration(), false, fileInfo.getProgress().floatValue(), fileInfo.getIsCancel());
                return model;
            }
        }
        return null;
    }

    /**
     * True only for exactly one item of type 9. An empty list returns false without reading
     * element 0, because && stops at the size check.
     */
    public boolean isTextModel(PortalContentModel portalContentModel) {
        return portalContentModel.getFileList().size() == 1 && portalContentModel.getFileList().get(0).getFileType() == 9;
    }

    /**
     * Rebuilds the key the same way insertFileInfo does and updates only the first match, and only
     * when the status actually changes. Repeating the current status therefore leaves path and
     * progress untouched.
     */
    public void updateFileStatus(String fileId, int status, String filePath, String fromDeviceId, String toDeviceId) {
        String fileDeviceId = fileId + "_"
                + (TextUtils.isEmpty(fromDeviceId) ? "" : fromDeviceId)
                + "_"
                + (TextUtils.isEmpty(toDeviceId) ? "" : toDeviceId);
        QueryBuilder<FileInfo> qb = getFileInfoDao().queryBuilder();
        qb.where(FileInfoDao.Properties.FileId.eq(fileDeviceId)).limit(1);
        Query<FileInfo> query = qb.build();
        List<FileInfo> list = query.list();
        if (list != null && !list.isEmpty()) {
            FileInfo fileInfo = list.get(0);
            if (fileInfo.getFileStatus() != status) {
                fileInfo.setFileStatus(status);
                // An empty filePath keeps the stored path.
                if (!TextUtils.isEmpty(filePath)) {
                    fileInfo.setFilePath(filePath);
                }
                // Status 2 sets progress to 1.0, and any other new status resets it to 0.0. For
                // example, going from 1 to 2 stores 1.0, and then going to 3 stores 0.0.
                if (status == 2) {
                    fileInfo.setProgress(1.0);
                    // The path is recorded with UnReadFileUtil only when the id from
                    // IdManager.getTranferId is non-empty and equals toDeviceId.
                    String sUuid = IdManager.getTranferId();
                    if (!StringUtils.isEmpty(sUuid) && sUuid.equals(toDeviceId)) {
                        UnReadFileUtil.saveFilePath(fileInfo.getFilePath(), fileInfo.getFileType());
                    }
                } else {
                    fileInfo.setProgress(0.0);
                }
                getFileInfoDao().insertOrReplaceInTx(fileInfo);
            }
        }
    }

    /**
     * Uses the same key lookup as updateFileStatus. A missing row or an empty thumbPath leaves
     * storage unchanged.
     */
    public void updateFileThumb(String fileId, String thumbPath, String fromDeviceId, String toDeviceId) {
        LogUtils.i(TAG, "updateFileThumb:" + fileId + " thumbPath:" + thumbPath);
        String fileDeviceId = fileId + "_"
                + (TextUtils.isEmpty(fromDeviceId) ? "" : fromDeviceId)
                + "_"
                + (TextUtils.isEmpty(toDeviceId) ? "" : toDeviceId);
        QueryBuilder<FileInfo> qb = getFileInfoDao().queryBuilder();
        qb.where(FileInfoDao.Properties.FileId.eq(fileDeviceId)).limit(1);
        Query<FileInfo> query = qb.build();
        List<FileInfo> list = query.list();
        if (list != null && !list.isEmpty()) {
            FileInfo fileInfo = list.get(0);
            if (!StringUtils.isEmpty(thumbPath)) {
                fileInfo.setFileThumb(thumbPath);
                getFileInfoDao().insertOrReplaceInTx(fileInfo);
            }
        }
    }

    /**
     * Removes the group row with this key; a key that is not stored deletes nothing.
     */
    public void delFileGroup(Long fileGroupId) {
        getFileGroupDao().deleteByKey(fileGroupId);
    }

    /**
     * Ignores null users and users without a uuid. Otherwise it stamps UpdateTime with the current
     * time, which getConnectUserList sorts on.
     */
    public void insertConnectUser(DeviceUserModel historyUser) {
        if (historyUser == null || TextUtils.isEmpty(historyUser.getUuid())) {
            return;
        }
        ConnectUser user = new ConnectUser();
        user.setUuid(historyUser.getUuid());
        user.setNickName(historyUser.getName());
        user.setThumb(historyUser.getAvatarFilePath());
        user.setUpdateTime(System.currentTimeMillis());
        getConnectUserDao().insertOrReplaceInTx(user);
    }

    /**
     * Users with the latest UpdateTime come first.
     */
    public List<ConnectUser> getConnectUserList() {
        QueryBuilder<ConnectUser> qb = getConnectUserDao().queryBuilder();
        qb.orderDesc(ConnectUserDao.Properties.UpdateTime);
        return qb.build().list();
    }

}
