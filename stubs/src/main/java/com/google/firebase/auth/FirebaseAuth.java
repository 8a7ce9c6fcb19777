/*
 * Stand-in for Firebase Auth: accounts kept in memory, one set per Application (so each
 * Robolectric test, which gets a new Application, starts with none and nobody signed in).
 * Each call does its work at once and returns a completed play-services Task, whose listeners
 * run on the main thread; auth state listeners are called on the main thread too.
 *
 * Custom tokens (signInWithCustomToken), as the token-service stand-in mints them:
 *   base64url('{"alg":"HS256","typ":"JWT"}') + "." + base64url('{"uid":"<uid>"}') + "." +
 *   base64url(HMAC-SHA256(secret, the first two parts joined by ".")), base64url without padding,
 *   the secret being the UTF-8 text of the class-path resource
 *   com/google/firebase/auth/custom-token-secret (stubs/src/main/resources), trimmed.
 * A good token signs in the account with that uid, made without e-mail or providers if new.
 *
 * For tests: {@link #accounts} holds every account and {@link #sentEmails} every mail sent, as
 * "PASSWORD_RESET:<address>" or "VERIFY_EMAIL:<address>".
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Each call runs its checks and changes synchronously inside complete(), so a failure comes back
 * as a failed task rather than a thrown exception. A successful sign-in goes through signIn and
 * setCurrentUser, which post one callback to each registered listener; the callback fires only if
 * that listener is still registered when it runs.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    public final List<FirebaseUser> accounts = new ArrayList<>();
    public final List<String> sentEmails = new ArrayList<>();
    private final Application application;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return complete(() -> {
            checkEmail(email);
            if (password.length() < 6) {
                throw new FirebaseAuthWeakPasswordException("The given password is invalid. [ Password should be at least 6 characters ]");
            }
            if (withEmail(email) != null) {
                throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
            }
            FirebaseUser user = newAccount(newUid(), email, null, null);
            user.providers.put("password", password);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return complete(() -> {
            checkEmail(email);
            FirebaseUser user = withEmail(email);
            if (user == null) {
                throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier.");
            }
            if (!password.equals(user.providers.get("password"))) {
                throw new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password.");
            }
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return complete(() -> {
            FirebaseUser user = withCredential(credential);
            if (user == null) {
                if (credential.email != null && withEmail(credential.email) != null) {
                    throw new FirebaseAuthUserCollisionException("An account already exists with the same email address but different sign-in credentials.");
                }
                user = newAccount(newUid(), credential.email, credential.displayName, credential.photoUrl);
                user.providers.put(credential.provider, credential.identity);
            }
            return signIn(user);
        });
    }

    /**
     * Only the algorithm name and the HMAC signature are checked, and no exp, iat, aud or iss
     * claim is read, so an old token still signs in here, unlike Firebase, which rejects an
     * expired custom token.
     */
    public Task<AuthResult> signInWithCustomToken(final String token) {
        return complete(() -> {
            String uid;
            try {
                String[] parts = token.split("\\.");
                JSONObject header = new JSONObject(new String(Base64.decode(parts[0], Base64.URL_SAFE), StandardCharsets.UTF_8));
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(customTokenSecret(), "HmacSHA256"));
                byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
                if (parts.length != 3 || !"HS256".equals(header.getString("alg"))
                        || !MessageDigest.isEqual(signature, Base64.decode(parts[2], Base64.URL_SAFE))) {
                    throw new IllegalArgumentException("Not signed with the custom-token secret");
                }
                uid = jwtPayload(token).getString("uid");
            } catch (Exception e) {
                throw new FirebaseAuthInvalidCredentialsException("The custom token format is incorrect. Please check the documentation.");
            }
            FirebaseUser user = withUid(uid);
            return signIn(user != null ? user : newAccount(uid, null, null, null));
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return complete(() -> {
            if (withEmail(email) == null) {
                throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier.");
            }
            sentEmails.add("PASSWORD_RESET:" + email);
            return null;
        });
    }

    public void signOut() {
        if (currentUser != null) setCurrentUser(null);
    }

    private AuthResult signIn(FirebaseUser user) {
        setCurrentUser(user);
        return new AuthResult() { };
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) notifyListener(listener);
    }

    private void notifyListener(final AuthStateListener listener) {
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    private FirebaseUser newAccount(String uid, String email, String displayName, android.net.Uri photoUrl) {
        FirebaseUser user = new FirebaseUser(this, uid, email, displayName, photoUrl);
        accounts.add(user);
        return user;
    }

    FirebaseUser withEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (email.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    private FirebaseUser withUid(String uid) {
        for (FirebaseUser user : accounts) {
            if (uid.equals(user.getUid())) return user;
        }
        return null;
    }

    /** The account that the credential's provider identity is linked to, or null. */
    FirebaseUser withCredential(AuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        if (credential.identity == null) {
            throw new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed.");
        }
        for (FirebaseUser user : accounts) {
            if (credential.identity.equals(user.providers.get(credential.provider))) return user;
        }
        return null;
    }

    static void checkEmail(String email) throws FirebaseAuthInvalidCredentialsException {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
        }
    }

    private static String newUid() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return uid.toString();
    }

    static JSONObject jwtPayload(String jwt) throws Exception {
        return new JSONObject(new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    private static byte[] customTokenSecret() throws Exception {
        try (InputStream in = FirebaseAuth.class.getResourceAsStream("custom-token-secret")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8").trim().getBytes(StandardCharsets.UTF_8);
        }
    }

    /** Runs an operation now and returns its outcome as a completed task. */
    static <T> Task<T> complete(Callable<T> operation) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        try {
            source.setResult(operation.call());
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
