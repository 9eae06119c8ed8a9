/*
 * Part of the host stand-in: Robolectric's runner, set to start the manifest's content providers
 * before Application.onCreate, in their init order, as Android does when it starts an app process.
 */
package com.dranovan.classifieds.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        Field field = RobolectricFrameworkMethod.class.getDeclaredField("testEnvironment");
        field.setAccessible(true);
        Object environment = field.get(method);
        environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                .invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
