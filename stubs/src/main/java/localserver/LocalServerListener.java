/*
 * Starts the local stand-in server (LocalServer) before the tests or the start command run, and
 * stops it after them; app/pom.xml registers it with surefire.
 */
package localserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class LocalServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        LocalServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        LocalServer.stop();
    }
}
