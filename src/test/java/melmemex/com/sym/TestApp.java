package melmemex.com.sym;

/**
 * The host's part (robolectric.properties: application=...), the app's own Application otherwise: Retrofit hands its callbacks to the
 * main thread only when it sees Dalvik, so the platform is decided here before any test runs.
 */
public class TestApp extends GlobalApplication {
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
