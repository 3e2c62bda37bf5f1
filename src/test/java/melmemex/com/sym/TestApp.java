package melmemex.com.sym;

import android.app.Application;

/**
 * The host's part (robolectric.properties: application=...): Retrofit hands its callbacks to the
 * main thread only when it sees Dalvik, so the platform is decided here before any test runs.
 */
public class TestApp extends Application {
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setProperty("java.vm.name", vm);      // OkHttp must keep seeing a JVM
        }
    }
}
