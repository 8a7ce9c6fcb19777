/*
 * Volley retry policy with the default settings that notifies a TimeoutListener whenever a failed
 * attempt will be retried.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

public class TimeoutNotifyingRequest extends DefaultRetryPolicy {

    // notifies the listener each time a retry is attempted
    private TimeoutListener listener;

    public TimeoutNotifyingRequest(TimeoutListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // super.retry counts the attempt and throws the error once no attempt remains, so
        // onTimeout runs only before another attempt; the listener must be non-null.
        super.retry(error);
        if (hasAttemptRemaining()) {
            listener.onTimeout();
        }
    }

}
