package sytazo.whoscalling;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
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
 * Runs each test on a fresh app: the endpoint stand-in serves it (one server, outside the sandbox),
 * the singletons the sandbox keeps from test to test (static fields holding an instance of their
 * own class, the app's and LocalBroadcastManager's) are cleared before the app is created, and
 * @Background work runs inline, so a test sees its results once the main looper is idle.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError, IOException {
        super(testClass);
        // Runs once per test class, before any sandbox exists.
        Endpoint.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in "standin" load from the runner's own loader, so every sandbox and this runner
        // share one endpoint.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("standin").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        List<String> classes = appClasses();
        // It keeps receivers registered by earlier tests in its static instance.
        classes.add("android.support.v4.content.LocalBroadcastManager");
        for (String name : classes) {
            Class<?> type = loader.loadClass(name);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static fields typed as the class itself or one of its supertypes other than
                // Object are cleared. Final fields cannot be reset.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != Object.class
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        loader.loadClass("org.androidannotations.api.BackgroundExecutor").getMethod("setExecutor", Executor.class)
                .invoke(null, (Executor) Runnable::run);
        // Fields are cleared before this call, which creates the application.
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // the framework's clock starts near 1970; the app dates calls with the real time
        loader.loadClass("android.os.SystemClock").getMethod("setCurrentTimeMillis", long.class).invoke(null, System.currentTimeMillis());
    }

    private static List<String> appClasses() throws IOException {
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("sytazo"))) {
            // "sytazo/whoscalling/Foo$1.class" becomes "sytazo.whoscalling.Foo$1"; the 6
            // characters dropped are ".class". The path is relative, so tests must run from the
            // module root.
            return files.map(file -> classes.relativize(file).toString()).filter(file -> file.endsWith(".class"))
                    .map(file -> file.substring(0, file.length() - 6).replace('/', '.')).collect(Collectors.toList());
        }
    }
}
