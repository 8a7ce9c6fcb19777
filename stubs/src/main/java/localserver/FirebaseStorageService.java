/*
 * Stand-in for Firebase Storage's download host (firebasestorage.googleapis.com):
 * GET /v0/b/{bucket}/o/{path, URL-encoded} answers the file that the Firebase Storage stand-in
 * stored under that path, in the folder that it names in the system property
 * firebase.storage.folder; any other file answers 404.
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FirebaseStorageService implements Service {

    private static final Pattern OBJECT = Pattern.compile("/v0/b/[^/]+/o/(.+)");

    @Override
    public Reply answer(Request request) throws IOException {
        String folder = System.getProperty("firebase.storage.folder");
        Matcher object = OBJECT.matcher(request.path);
        File file = folder == null || !object.matches() ? null : new File(folder, object.group(1));
        if (file == null || !file.isFile()) return Reply.text(404, "Not found");
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
