/*
 * Runs the profile tab's sign-in and data: response tells the screen which view to show, state
 * holds the open dialog and the sending flag. On creation a sign-in code from the redirect is
 * traded for a token, else loadData checks the stored token; loadData fetches the user and builds
 * their paged comments. Comment events go through sendComment, which signals commentEvent when
 * done.
 */
package org.cyvolor.shikiapp.shared.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.shared.di.preferences
import org.cyvolor.shikiapp.shared.events.ContentDetailEvent
import org.cyvolor.shikiapp.shared.models.states.BaseDialogState
import org.cyvolor.shikiapp.shared.models.states.ProfileState
import org.cyvolor.shikiapp.shared.network.client.Api
import org.cyvolor.shikiapp.shared.network.client.pages
import org.cyvolor.shikiapp.shared.network.response.LoggedUser
import org.cyvolor.shikiapp.shared.network.response.LoginResponse

/**
 * The profile tab: signs in with the code that the site's redirect brings, loads the signed-in
 * user and sends the comments of their profile.
 */
class ProfileViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    private val _response = MutableStateFlow<LoginResponse>(LoginResponse.NotLogged)
    val response: StateFlow<LoginResponse> = _response.asStateFlow()

    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    /** Tells the comment list to load again after a comment was sent, edited or deleted. */
    private val _commentEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * One buffered slot lets emit return without waiting for a slow collector; with no collector
     * the signal is simply lost, as nothing is replayed.
     */
    val commentEvent: SharedFlow<Unit> = _commentEvent.asSharedFlow()

    /**
     * Shares viewModelScope, so its cached notification pages live as long as this view model.
     */
    val mailManager = MailManager(viewModelScope)

    init {
        // Taken once, so that the code is not traded again when the screen comes back.
        val code = savedStateHandle.remove<String>("code")
        // With a code, Logging shows while the token is fetched; a failure yields NetworkError and
        // leaves any stored token as it was.
        if (code == null) loadData() else viewModelScope.launch {
            _response.value = LoginResponse.Logging
            try {
                // Stored before loadData, which reads the token from preferences, and before Api
                // signs its requests with it.
                preferences.token = Api.getToken(code).accessToken
                loadData()
            } catch (e: CancellationException) {
                // Cancellation is rethrown here and below so that cancelling viewModelScope ends
                // the coroutine instead of becoming an error state.
                throw e
            } catch (e: Exception) {
                _response.value = LoginResponse.NetworkError
            }
        }
    }

    fun loadData() {
        // No stored token: NotLogged at once, without a request.
        if (preferences.token == null) {
            _response.value = LoginResponse.NotLogged
            return
        }
        _response.value = LoginResponse.Logging
        viewModelScope.launch {
            // httpClient's expectSuccess turns 4xx replies into ClientRequestException: a 401
            // clears the token and gives NotLogged, any other, say 404, gives NetworkError.
            _response.value = try {
                val user = Api.getCurrentUser()
                // Set before Logged is published, so the notification pages ask for this user.
                mailManager.userId = user.id
                val comments = pages { page, limit -> Api.getComments(user.id, page, limit) }.cachedIn(viewModelScope)
                LoginResponse.Logged(LoggedUser(user.id, user.nickname, user.avatar, comments))
            } catch (e: ClientRequestException) {
                // The site refused the token: signed out.
                if (e.response.status != HttpStatusCode.Unauthorized) LoginResponse.NetworkError
                else LoginResponse.NotLogged.also { preferences.token = null }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LoginResponse.NetworkError
            }
        }
    }

    fun onEvent(event: ContentDetailEvent) {
        // Null unless Logged; CreateComment then skips its request, yet sendComment still toggles
        // the flag and signals commentEvent.
        val userId = (response.value as? LoginResponse.Logged)?.user?.id
        when (event) {
            is ContentDetailEvent.ToggleDialog -> _state.update { it.copy(dialogState = event.dialog) }
            is ContentDetailEvent.CreateComment ->
                sendComment { Api.createComment(userId ?: return@sendComment, event.text, event.isImageOnly) }
            is ContentDetailEvent.UpdateComment -> sendComment { Api.updateComment(event.id, event.text, event.isImageOnly) }
            is ContentDetailEvent.DeleteComment -> sendComment { Api.deleteComment(event.id) }
        }
    }

    /**
     * Failures are swallowed, so on success and failure alike the flag clears and the comment list
     * is told to reload.
     */
    private fun sendComment(send: suspend () -> Unit) {
        viewModelScope.launch {
            _state.update { it.copy(isSendingComment = true) }
            try {
                send()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
            _state.update { it.copy(isSendingComment = false) }
            _commentEvent.emit(Unit)
        }
    }

    fun onShowSignOut() = _state.update { it.copy(dialogState = BaseDialogState.User.Logout) }

    /**
     * Sign-out is local: the token is dropped, so later requests go unsigned, and nothing is sent
     * to the site.
     */
    fun signOut() {
        preferences.token = null
        _response.value = LoginResponse.NotLogged
        _state.update { it.copy(dialogState = null) }
    }
}
