/*
 * Stand-in for the legacy Parse server (the host and path of the app's string parse_server_url),
 * answering the REST calls the Parse Android SDK makes for a signed-in user, from the users in
 * AccountsData: the current user of a session token (GET users/me, as ParseUser.become asks) and
 * the end of a session (POST logout, as ParseUser.logOut asks for a revocable "r:" session). Every
 * call needs the application id in X-Parse-Application-Id; errors are Parse's {code, error}.
 */
package localserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ParseService implements Service {

    private static final int INVALID_SESSION_TOKEN = 209;
    private final AccountsData.Parse parse;
    private final Set<String> endedSessions = ConcurrentHashMap.newKeySet();

    ParseService(AccountsData data) {
        this.parse = data.parse;
    }

    @Override
    public Reply answer(Request request) {
        if (!parse.applicationId.equals(request.headers.getFirst("X-Parse-Application-Id"))) {
            return Reply.json(403, Map.of("error", "unauthorized"));
        }
        String call = request.method + " " + request.path.substring(Math.min(parse.path.length(), request.path.length()));
        String token = request.headers.getFirst("X-Parse-Session-Token");
        Map<String, Object> user = endedSessions.contains(token) ? null : AccountsData.find(parse.users, "sessionToken", token);
        if (!call.equals("GET users/me") && !call.equals("POST logout")) {
            return Reply.json(404, error(119, "This operation is not supported by the stand-in: " + call));
        }
        if (user == null) return Reply.json(400, error(INVALID_SESSION_TOKEN, "Invalid session token"));
        if (call.equals("POST logout")) {
            endedSessions.add(token);
            return Reply.json(200, Map.of());
        }
        return Reply.json(200, user);
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("error", message);
        return error;
    }
}
