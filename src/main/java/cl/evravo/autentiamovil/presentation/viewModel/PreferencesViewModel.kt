/*
 * Wraps the use cases that read, save and delete preferences for the UI. Only getAllPreferences
 * goes through observable state. Every other method calls its use case on the caller's thread and
 * returns the result directly.
 */
package cl.evravo.autentiamovil.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import cl.evravo.autentiamovil.usecase.DeletePreferencesUseCase
import cl.evravo.autentiamovil.usecase.GetPreferencesUseCase
import cl.evravo.autentiamovil.usecase.SavePreferencesUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class PreferencesViewModel @Inject constructor(
    private val getPreferencesUseCase: GetPreferencesUseCase,
    private val savePreferencesUseCase: SavePreferencesUseCase,
    private val deletePreferencesUseCase: DeletePreferencesUseCase
) : ViewModel() {

    /**
     * Starts at Initial and changes only when getAllPreferences runs.
     */
    private val _getAllPreferenceState =
        MutableStateFlow<GetPreferencesState>(GetPreferencesState.Initial)
    val getAllPreferenceState: LiveData<GetPreferencesState> =
        _getAllPreferenceState.asLiveData(viewModelScope.coroutineContext)

    fun getAllPreferences() {
        // Fetches on the caller's thread and moves straight to Success with no Loading step.
        _getAllPreferenceState.value =
            GetPreferencesState.Success(getPreferencesUseCase.getAllPreferences())
    }

    fun getBoolean(key: String, value: Boolean): Boolean {
        return getPreferencesUseCase.getBoolean(key, value)
    }

    fun getString(key: String, value: String): String {
        return getPreferencesUseCase.getString(key, value)
    }

    fun getString(key: String): String {
        return getPreferencesUseCase.getString(key)
    }

    fun putString(key: String, value: String) {
        savePreferencesUseCase.setString(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        savePreferencesUseCase.setBoolean(key, value)
    }

    fun containsKey(key: String): Boolean {
        return getPreferencesUseCase.containsKey(key)
    }

    /**
     * Returns the use case's removal result unchanged.
     */
    fun deleteKey(key: String): Boolean {
        return deletePreferencesUseCase.removePreference(key)
    }

    /**
     * Success wraps a nullable map of nullable values, so observers must handle a null map and
     * null entries.
     */
    sealed class GetPreferencesState {

        data object Initial : GetPreferencesState()

        data object Loading : GetPreferencesState()

        data object NoValue : GetPreferencesState()

        data class Success(
            val allPreferences: Map<String, Any?>?
        ) : GetPreferencesState()
    }
}
