package unnamed;

import com.github.catvod.utils.Prefers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsers of the "parses" setting, a JSON array of {name, type, url}; the first is the
 * default.
 */
public class ParserRegistry {

    private final List<ParseResult> parsers = new ArrayList<>();

    public ParseResult defaultParse;

    public static class Loader {
        public static final ParserRegistry INSTANCE = new ParserRegistry();
    }

    private ParserRegistry() {
        try {
            String json = Prefers.getString("parses");
            JSONArray array = new JSONArray(json.isEmpty() ? "[]" : json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ParseResult parser = ParseResult.create(item.optString("url"), item.optInt("type"));
                parser.name = item.optString("name");
                parsers.add(parser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        defaultParse = parsers.isEmpty() ? null : parsers.get(0);
    }

    public List<ParseResult> getParsers() {
        return parsers;
    }

    /**
     * The parser of that name, or an empty one.
     */
    public ParseResult find(String key) {
        int index = parsers.indexOf(ParseResult.byName(key));
        return index == -1 ? new ParseResult() : parsers.get(index);
    }
}
