package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the screen's running Rx subscriptions, so that reset() can cancel them when it goes away.
 */
public final class ErrorReporter {

    private static final CompositeDisposable subscriptions = new CompositeDisposable();

    private ErrorReporter() {
    }

    public static void track(Disposable subscription) {
        subscriptions.add(subscription);
    }

    public static void reset() {
        subscriptions.clear();
    }
}
