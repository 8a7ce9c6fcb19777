/*
 * Stand-in for the legacy Parse file host (files.parsetfss.com): the files that the Parse users of
 * AccountsData name (their profilePicture), each served as a PNG in one colour; any other path
 * answers 404.
 */
package localserver;

import java.util.Map;

final class ParseFilesService implements Service {

    private final AccountsData data;

    ParseFilesService(AccountsData data) {
        this.data = data;
    }

    @Override
    public Reply answer(Request request) {
        for (Map<String, Object> user : data.parse.users) {
            Object file = user.get("profilePicture");
            if (file instanceof Map && String.valueOf(((Map<?, ?>) file).get("url")).endsWith("parsetfss.com" + request.path)) {
                return Reply.png(request.path, 480, 480);
            }
        }
        return Reply.text(404, "Not found");
    }
}
