/*
 * Keeps one process-wide ServiceLocator, built by reflection through the no-argument constructor
 * of the class passed to register.
 */
package core;

/**
 * Holds the process's one ServiceLocator, made by register().
 */
public class AppContext {
    private static ServiceLocator sInstance;

    public static void register(Class<? extends ServiceLocator> locatorClass) {
        try {
            sInstance = locatorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible no-argument constructor surfaces as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null until register runs; a later register replaces the instance.
     */
    public static ServiceLocator getInstance() {
        return sInstance;
    }
}
