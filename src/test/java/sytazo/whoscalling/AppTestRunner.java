package sytazo.whoscalling;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.Endpoint;

/**
 * Runs each test on a fresh app: the endpoint stand-in serves it, the app's singletons (kept by the
 * sandbox from test to test) are cleared before the app is created, and @Background work runs
 * inline, so a test sees its results once the main looper is idle.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError, IOException {
        super(testClass);
        Endpoint.start();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String name : appClasses()) {
            for (Field field : loader.loadClass(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        loader.loadClass("org.androidannotations.api.BackgroundExecutor").getMethod("setExecutor", Executor.class)
                .invoke(null, (Executor) Runnable::run);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static List<String> appClasses() throws IOException {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("sytazo"))) {
            return files.map(file -> classes.relativize(file).toString()).filter(file -> file.endsWith(".class"))
                    .map(file -> file.substring(0, file.length() - 6).replace('/', '.')).collect(Collectors.toList());
        }
    }
}
