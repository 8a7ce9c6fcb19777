/*
 * Stand-in for the custom-token service (token-service.example) that moves a legacy Parse user to
 * Firebase: GET /_ah/api/authTokenApi/v1/createAuthToken/{parseObjectId} answers {"token": ...}, a
 * Firebase custom token for the uid parseObjectId, in the format that the Firebase Auth stand-in
 * checks (stubs/.../firebase/auth/FirebaseAuth.java: HS256 over its custom-token-secret), for a
 * user of the Parse server (AccountsData); other ids answer 404.
 */
package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class TokenService implements Service {

    private static final String CREATE = "/_ah/api/authTokenApi/v1/createAuthToken/";
    private final AccountsData data;

    TokenService(AccountsData data) {
        this.data = data;
    }

    @Override
    public Reply answer(Request request) throws IOException {
        String objectId = request.path.startsWith(CREATE) ? request.path.substring(CREATE.length()) : "";
        if (AccountsData.find(data.parse.users, "objectId", objectId) == null) {
            return Reply.json(404, Map.of("error", Map.of("code", 404, "message", "No Parse user " + objectId)));
        }
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(("{\"uid\":\"" + objectId + "\"}").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = TokenService.class.getResourceAsStream("/com/google/firebase/auth/custom-token-secret")) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim()
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
            return Reply.json(200, Map.of("token", signed + "." + signature));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
