/*
 * The sample accounts that the local stand-in server's Parse, Parse files, custom-token and
 * Facebook Graph services answer from (stubs/src/main/resources/localserver/accounts.json): the
 * legacy Parse server's users as its REST API writes them (each with its current session token)
 * and the Facebook users with the access token each signs in with.
 */
package localserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class AccountsData {

    Parse parse;
    List<Map<String, Object>> facebookUsers;

    static final class Parse {
        String host, path, applicationId;
        List<Map<String, Object>> users;
    }

    static AccountsData load() throws IOException {
        try (Reader in = new InputStreamReader(AccountsData.class.getResourceAsStream("accounts.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, AccountsData.class);
        }
    }

    /** The first of the records whose value at key equals value, or null. */
    static Map<String, Object> find(List<Map<String, Object>> records, String key, Object value) {
        for (Map<String, Object> record : records) {
            if (record.get(key) != null && record.get(key).equals(value)) return record;
        }
        return null;
    }
}
