package unnamed;

import com.crashlytics.android.Crashlytics;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

/**
 * Shared Rx steps.
 */
public final class Transformers {

    private Transformers() {
    }

    /**
     * Sends every error of the stream to the crash reporter, then on to the subscriber.
     */
    public static <T> ErrorHandler<T> errorHandler() {
        return new ErrorHandler<>();
    }

    public static final class ErrorHandler<T> implements SingleTransformer<T, T>, MaybeTransformer<T, T> {

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return upstream.doOnError(Crashlytics::logException);
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return upstream.doOnError(Crashlytics::logException);
        }
    }
}
