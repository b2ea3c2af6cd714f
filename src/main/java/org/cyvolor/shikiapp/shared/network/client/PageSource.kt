/*
 * Adapts the site's numbered list pages to Paging 3: pages builds a Pager whose PageSource calls a
 * page loader.
 */
package org.cyvolor.shikiapp.shared.network.client

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.flow.Flow

/** Pages of the site's lists, numbered from 1; a short page is the last. */
class PageSource<T : Any>(private val load: suspend (page: Int, limit: Int) -> List<T>) : PagingSource<Int, T>() {
    /**
     * No refresh key: a refresh reloads from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        val page = params.key ?: 1
        val items = load(page, params.loadSize)
        // With loadSize 20, page 3 returning 12 items has prevKey 2 and no nextKey.
        LoadResult.Page(items, if (page == 1) null else page - 1, if (items.size < params.loadSize) null else page + 1)
    } catch (e: Exception) {
        LoadResult.Error(e)
    }
}

/**
 * initialLoadSize matches pageSize, so page n always covers items (n−1)×20+1 to n×20.
 */
fun <T : Any> pages(load: suspend (page: Int, limit: Int) -> List<T>): Flow<PagingData<T>> =
    Pager(PagingConfig(pageSize = 20, initialLoadSize = 20)) { PageSource(load) }.flow
