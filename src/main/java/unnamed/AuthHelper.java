/*
 * Thin wrapper over the shared FirebaseAuth instance that reports the signed-in user and that
 * user's id.
 */
package unnamed;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class AuthHelper {
    private final FirebaseAuth auth;

    public AuthHelper() {
        auth = FirebaseAuth.getInstance();
    }

    public FirebaseUser currentUser() {
        return auth.getCurrentUser();
    }

    public String currentUserId() {
        FirebaseUser user = currentUser();
        // Requires a signed-in user, because currentUser() is null when nobody is signed in.
        return user.getUid();
    }
}
