package di

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import base.MembersInjection

/**
 * Creates the view models that screens get with `by viewModels()`: each constructor parameter comes
 * from the app's graph by its type; a SavedStateHandle and the Application come from the screen.
 */
class ComponentViewModelFactory(private val appComponent: Any) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val constructor = modelClass.constructors.maxByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("${modelClass.name} has no public constructor")
        val arguments = constructor.parameterTypes.map { type ->
            when {
                type == SavedStateHandle::class.java -> extras.createSavedStateHandle()
                type == Application::class.java || type == Context::class.java ->
                    extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                else -> MembersInjection.provide(appComponent, type)
            }
        }
        return modelClass.cast(constructor.newInstance(*arguments.toTypedArray()))!!
    }
}
