package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps this annotation visible to reflection while the app runs.
 */
@md
@Retention(RetentionPolicy.RUNTIME)
public @interface ScreenScope {
}
