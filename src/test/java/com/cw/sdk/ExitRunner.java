package com.cw.sdk;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric with System.exit intercepted in the instrumented packages (@Config(instrumentedPackages)):
 * the call throws an Error "System.exit(status)" (an Error, so the app's catch (Exception) lets it through)
 * instead of ending the test JVM.
 */
public class ExitRunner extends RobolectricTestRunner {

    public ExitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    public static void exit(int status) {
        throw new Error("System.exit(" + status + ")");
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    /** Made again by Robolectric inside the sandbox, so public with a public no-argument constructor. */
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitRunner.class, "exit", MethodType.methodType(void.class, int.class));
        }
    }
}
