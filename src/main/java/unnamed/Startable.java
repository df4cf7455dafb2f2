/*
 * Contract for components that can be started and stopped and that report readiness and activity.
 */
package unnamed;

public interface Startable {

    boolean isReady();

    boolean isActive();

    void start();

    void stop();
}
