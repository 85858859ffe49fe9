/*
 * Holds one process-wide instance that carries the currently selected Group. instantiate creates
 * it only on the first call, and getInstance returns null until instantiate has run.
 */
package sytazo.whoscalling.app;

import sytazo.whoscalling.model.Group;

public class AppSingleton {

    // Singleton
    private static AppSingleton appSingleton;

    private Group group;

    public static void instantiate() {
        if (appSingleton == null) {
            appSingleton = new AppSingleton();
        }
    }

    public static AppSingleton getInstance() {
        return appSingleton;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
