/*
 * Stand-in for the Facebook Graph API (graph.facebook.com) as far as the Facebook SDK asks it after
 * a login: GET /{version}/me with an access_token and fields answers the asked fields (and the id)
 * of the Facebook user of AccountsData that the token belongs to; GET /{version}/{id}/picture
 * answers that user's picture, a PNG of the asked width and height (50 if not asked). Facebook's
 * login service itself is not rebuilt; an unknown token or any other call answers Graph's OAuth
 * error.
 */
package localserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class FacebookGraphService implements Service {

    private final AccountsData data;

    FacebookGraphService(AccountsData data) {
        this.data = data;
    }

    @Override
    public Reply answer(Request request) {
        String[] picture = request.path.split("/");
        if (request.path.matches("/v[0-9.]+/[0-9]+/picture") && AccountsData.find(data.facebookUsers, "id", picture[2]) != null) {
            return Reply.png(picture[2], Integer.parseInt(request.params.getOrDefault("width", "50")),
                    Integer.parseInt(request.params.getOrDefault("height", "50")));
        }
        Map<String, Object> user = AccountsData.find(data.facebookUsers, "access_token", request.params.get("access_token"));
        if (user == null || !request.method.equals("GET") || !request.path.matches("/v[0-9.]+/me/?")) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("message", user == null ? "Invalid OAuth access token." : "Unsupported request: " + request.path);
            error.put("type", "OAuthException");
            error.put("code", user == null ? 190 : 100);
            return Reply.json(400, Map.of("error", error));
        }
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("id", user.get("id"));
        for (String field : request.params.getOrDefault("fields", "").split(",")) {
            if (!field.equals("access_token") && user.containsKey(field)) me.put(field, user.get(field));
        }
        return Reply.json(200, me);
    }
}
