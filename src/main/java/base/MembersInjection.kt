package base

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager
import java.lang.reflect.ParameterizedType
import javax.inject.Inject
import javax.inject.Provider

/**
 * Fills a screen's `@Inject` fields from the application's hand-written component: each field gets
 * the object that the component's `provideXxx()`/`xxx()` method or `xxxProvider` hands out for the
 * field's type. Screens that assign their fields themselves (`injectDependencies()` overrides)
 * don't come here.
 */
object MembersInjection {

    /** The component that [application] holds (GeneratedComponentManager.generatedComponent). */
    @JvmStatic
    fun appComponent(application: Application): Any =
        (application as GeneratedComponentManager<*>).generatedComponent()!!

    /** Injects the `@Inject` fields declared from the target's class up to, not including, [stopAt]. */
    @JvmStatic
    fun inject(target: Any, component: Any, stopAt: Class<*>) = inject(target, { component }, stopAt)

    /** As [inject]; the component is only asked for when the target has `@Inject` fields. */
    @JvmStatic
    fun inject(target: Any, component: () -> Any, stopAt: Class<*>) {
        var type: Class<*>? = target.javaClass
        while (type != null && type != stopAt) {
            for (field in type.declaredFields) {
                if (!field.isAnnotationPresent(Inject::class.java)) continue
                field.isAccessible = true
                field.set(target, resolve(component(), field.type)
                    ?: throw IllegalStateException(
                        "${component().javaClass.name} provides no ${field.type.name} for ${type.name}.${field.name}"))
            }
            type = type.superclass
        }
    }

    /** The object the component hands out for [type]. */
    @JvmStatic
    fun <T> provide(component: Any, type: Class<T>): T =
        type.cast(resolve(component, type)
            ?: throw IllegalStateException("${component.javaClass.name} provides no ${type.name}"))

    private fun resolve(component: Any, type: Class<*>): Any? {
        val methods = component.javaClass.methods.filter {
            it.parameterCount == 0 && it.declaringClass != Any::class.java
        }
        // A provider of exactly this type first, then a method returning it, then a subtype.
        for (method in methods) {
            if (!Provider::class.java.isAssignableFrom(method.returnType)) continue
            val generic = method.genericReturnType as? ParameterizedType ?: continue
            if (generic.actualTypeArguments.firstOrNull() == type) {
                return (method.invoke(component) as Provider<*>).get()
            }
        }
        methods.firstOrNull { it.returnType == type }?.let { return it.invoke(component) }
        methods.firstOrNull { type.isAssignableFrom(it.returnType) && it.returnType != Any::class.java }
            ?.let { return it.invoke(component) }
        return null
    }
}
