/*
 * Pages the signed-in user's notifications and marks or deletes all of them.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.shared.network.client.Api
import org.cyvolor.shikiapp.shared.network.client.pages
import org.cyvolor.shikiapp.shared.network.response.Message

/** The signed-in user's notifications, newest first. */
class MailManager(scope: CoroutineScope) {
    /** Whose notifications: the signed-in user. */
    var userId: Long = 0

    /**
     * userId is read on each page load, so it must be set before the list is collected; cachedIn
     * keeps loaded pages for as long as scope lives.
     */
    val notifications: Flow<PagingData<Message>> =
        pages { page, limit -> Api.getNotifications(userId, page, limit) }.cachedIn(scope)

    suspend fun readAll() = Api.readAllNotifications()

    suspend fun deleteAll() = Api.deleteAllNotifications()
}
