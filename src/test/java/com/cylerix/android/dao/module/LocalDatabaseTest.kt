/*
 * Robolectric tests of the local store, reached through the CoreService file and account modules.
 * The first test stores a two-file transfer group and follows it through the general list, the
 * per-device lookup and deletion. The second shows that a group of group type 1 with one type-9
 * file is kept out of the general list yet found per device. The third checks connected users, and
 * that a fresh AccountModule reads back the stored account id.
 */
package com.cylerix.android.dao.module

import com.cylerix.android.dao.module.account.AccountModule
import com.cylerix.android.keepdrop.model.DeviceUserModel
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local database, through the app's own modules (the application opens the databases). */
@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {

    /**
     * Builds a file row with fixed filler for the other fields. The extension is the part after
     * the last dot, so "game.apk" gives "apk", and the path is /sdcard/ followed by the name.
     */
    private fun file(id: String, type: Int, name: String, size: Long) =
        FileGroupModel(id, type, name.substringAfterLast('.'), name, size, "", "", "/sdcard/$name", 0, 0, 2, 0, false, 1f, false)

    @Test
    fun transferHistoryIsStoredReadByUserAndDeleted() {
        val files = CoreService.getInstance().fileModule
        files.insertFileGroup(PortalContentModel(0, "Alice", "dev-a", "Bob", "dev-b", 2, 300, true, 0, null, null,
            arrayListOf(file("7", 4, "game.apk", 100), file("8", 6, "notes.txt", 200))))

        // Other groups may share the list, so this test's group is picked by its sending device
        // id.
        val history = files.getPortalList(null).filter { it.fromDeviceId == "dev-a" }
        assertEquals(1, history.size)
        val group = history[0]
        assertEquals("Alice", group.fromName)
        assertEquals(listOf("game.apk", "notes.txt"), group.fileList.mapNotNull { it.fileName }.sorted())
        // the stored file id joins the file id and both device ids
        assertTrue(files.fileInfoList.map { it.fileId }.containsAll(listOf("7_dev-a_dev-b", "8_dev-a_dev-b")))
        // The group is found through its receiving device id as well.
        assertEquals(1, files.getPortalListByUser("dev-b").size)
        assertTrue(files.getPortalListByUser("dev-x").isEmpty())

        files.delFileGroup(group.fileGroupId)
        assertTrue(files.getPortalListByUser("dev-b").isEmpty())
    }

    @Test
    fun textOnlyTransfersShowOnlyInTheUserHistory() {
        val files = CoreService.getInstance().fileModule
        files.insertFileGroup(PortalContentModel(0, "Carol", "dev-c", "Dan", "dev-d", 1, 5, false, 0, null, null,
            arrayListOf(file("9", 9, "hello.txt", 5))))
        assertTrue(files.getPortalList(null).none { it.fromDeviceId == "dev-c" })
        assertEquals(1, files.getPortalListByUser("dev-c").size)
    }

    @Test
    fun connectedUsersAndAccountRowAreKept() {
        val files = CoreService.getInstance().fileModule
        val before = files.connectUserList.size
        files.insertConnectUser(DeviceUserModel().apply { uuid = "dev-e"; name = "Eve" })
        // This user has no uuid and is not stored, so the count rises by one only.
        files.insertConnectUser(DeviceUserModel().apply { name = "no uuid" })
        assertEquals(before + 1, files.connectUserList.size)
        // Index 0 holds the user just inserted, and its name is read back as nickName.
        assertEquals("Eve", files.connectUserList[0].nickName)

        val account = CoreService.getInstance().accountModule
        account.insertAccount("user-1")
        assertEquals("user-1", account.currUserID)
        // after an app restart a new module reads the stored account back
        assertEquals("user-1", AccountModule().currUserID)
    }
}
