package unnamed;

import java.util.Objects;

/**
 * A parser: type 1 answers JSON with the address to play, type 0 a web page that holds it. Equal
 * by name.
 */
public class ParseResult {

    public String name = "";
    private String url = "";
    private int type;
    private final Payload payload = new Payload();

    public static ParseResult create(String url, int type) {
        ParseResult result = new ParseResult();
        result.url = url;
        result.type = type;
        return result;
    }

    public static ParseResult byName(String name) {
        ParseResult result = new ParseResult();
        result.name = name;
        return result;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public Payload getPayload() {
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParseResult && getName().equals(((ParseResult) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName());
    }

    /**
     * Extra data for the parser: a JSON object of the headers sent with the parse request.
     */
    public static class Payload {

        private String json;

        public String getJson() {
            return json;
        }

        public void setJson(String json) {
            this.json = json;
        }
    }
}
