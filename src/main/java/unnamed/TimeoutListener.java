/*
 * Single-method callback that TimeoutNotifyingRequest calls before each further retry.
 */
package unnamed;

public interface TimeoutListener {
    void onTimeout();
}
