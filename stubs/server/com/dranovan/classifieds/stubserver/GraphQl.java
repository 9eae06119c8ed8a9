/*
 * Part of the replacement back end (stubs/server): a small GraphQL reader for the queries and
 * mutations the app sends. It parses the document, resolves each root field with its arguments
 * (variables filled in) and shapes the answer to the fields the query selects.
 */
package com.dranovan.classifieds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GraphQl {

    /** One selected field. */
    static final class Field {
        String alias;
        String name;
        JsonObject args = new JsonObject();
        List<Field> selections;
    }

    interface Resolver {
        JsonElement resolve(String field, JsonObject args);
    }

    /** Runs a document and returns the {"data": ...} (or {"errors": [...]}) answer. */
    static JsonObject execute(String document, JsonObject variables, Resolver resolver) {
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            GraphQl parser = new GraphQl(document, variables == null ? new JsonObject() : variables);
            for (Field f : parser.parseDocument()) {
                JsonElement value = resolver.resolve(f.name, f.args);
                data.add(f.alias, project(value, f.selections));
            }
            answer.add("data", data);
        } catch (RuntimeException e) {
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            errors.add(error);
            answer.add("errors", errors);
            answer.add("data", JsonNull.INSTANCE);
        }
        return answer;
    }

    static JsonElement project(JsonElement value, List<Field> selections) {
        if (value == null || value.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (selections == null || !(value.isJsonObject() || value.isJsonArray())) {
            return value;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(project(e, selections));
            }
            return out;
        }
        JsonObject in = value.getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Field f : selections) {
            JsonElement v = in.get(f.name);
            if (v == null && f.name.equals("__typename")) {
                v = in.has("__typename") ? in.get("__typename") : new JsonPrimitive("Object");
            }
            out.add(f.alias, project(v, f.selections));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Parser

    private final List<String> tokens = new ArrayList<>();
    private final JsonObject variables;
    private final Map<String, List<Field>> fragments = new HashMap<>();
    private int pos;

    private GraphQl(String source, JsonObject variables) {
        this.variables = variables;
        tokenize(source);
    }

    private void tokenize(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                i++;
            } else if (c == '#') {
                while (i < s.length() && s.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder("\"");
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < s.length()) {
                        i++;
                    }
                    sb.append(s.charAt(i++));
                }
                i++;
                tokens.add(sb.toString());
            } else if (s.startsWith("...", i)) {
                tokens.add("...");
                i += 3;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                int start = i;
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-.".indexOf(s.charAt(i)) >= 0)) {
                    i++;
                }
                tokens.add(s.substring(start, i));
            } else {
                tokens.add(String.valueOf(c));
                i++;
            }
        }
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("unexpected end of query");
        }
        return tokens.get(pos++);
    }

    private void expect(String t) {
        String got = next();
        if (!got.equals(t)) {
            throw new IllegalArgumentException("expected " + t + " but found " + got);
        }
    }

    private List<Field> parseDocument() {
        List<Field> root = null;
        while (pos < tokens.size()) {
            String t = peek();
            if (t.equals("fragment")) {
                next();
                String name = next();
                expect("on");
                next();
                fragments.put(name, parseSelectionSet());
            } else if (t.equals("{")) {
                root = parseSelectionSet();
            } else {
                next(); // query / mutation / subscription
                if (!peek().equals("(") && !peek().equals("{") && !peek().equals("@")) {
                    next(); // operation name
                }
                if (peek().equals("(")) {
                    // Variable definitions are skipped whole, so a declared default never applies
                    // and an omitted variable reads as null, unlike GraphQL, which uses the
                    // default.
                    skipBalanced("(", ")");
                }
                skipDirectives();
                List<Field> selections = parseSelectionSet();
                if (root == null) {
                    root = selections;
                }
            }
        }
        if (root == null) {
            throw new IllegalArgumentException("no operation in query");
        }
        return expandSpreads(root);
    }

    private List<Field> expandSpreads(List<Field> fields) {
        List<Field> out = new ArrayList<>();
        for (Field f : fields) {
            if (f.name.startsWith("...")) {
                List<Field> fragment = fragments.get(f.name.substring(3));
                if (fragment != null) {
                    out.addAll(expandSpreads(fragment));
                }
                continue;
            }
            if (f.selections != null) {
                f.selections = expandSpreads(f.selections);
            }
            out.add(f);
        }
        return out;
    }

    private void skipBalanced(String open, String close) {
        int depth = 0;
        do {
            String t = next();
            if (t.equals(open)) {
                depth++;
            } else if (t.equals(close)) {
                depth--;
            }
        } while (depth > 0);
    }

    private void skipDirectives() {
        // Directives are read past with no effect, so @skip and @include never drop a field as
        // they do in GraphQL.
        while (peek().equals("@")) {
            next();
            next();
            if (peek().equals("(")) {
                skipBalanced("(", ")");
            }
        }
    }

    private List<Field> parseSelectionSet() {
        expect("{");
        List<Field> fields = new ArrayList<>();
        while (!peek().equals("}")) {
            if (peek().equals("...")) {
                next();
                // The inline fragment's type condition is skipped, so its fields are always
                // selected, while GraphQL selects them only for objects of that type.
                if (peek().equals("on")) {
                    next();
                    next();
                    skipDirectives();
                    fields.addAll(parseSelectionSet());
                } else if (peek().equals("{")) {
                    fields.addAll(parseSelectionSet());
                } else {
                    Field spread = new Field();
                    spread.name = "..." + next();
                    skipDirectives();
                    fields.add(spread);
                }
                continue;
            }
            Field f = new Field();
            f.name = next();
            f.alias = f.name;
            if (peek().equals(":")) {
                next();
                f.name = next();
            }
            if (peek().equals("(")) {
                next();
                while (!peek().equals(")")) {
                    String arg = next();
                    expect(":");
                    f.args.add(arg, parseValue());
                }
                next();
            }
            skipDirectives();
            if (peek().equals("{")) {
                f.selections = parseSelectionSet();
            }
            fields.add(f);
        }
        next();
        return fields;
    }

    private JsonElement parseValue() {
        String t = next();
        if (t.equals("$")) {
            JsonElement v = variables.get(next());
            return v == null ? JsonNull.INSTANCE : v;
        }
        if (t.equals("[")) {
            JsonArray a = new JsonArray();
            while (!peek().equals("]")) {
                a.add(parseValue());
            }
            next();
            return a;
        }
        if (t.equals("{")) {
            JsonObject o = new JsonObject();
            while (!peek().equals("}")) {
                String k = next();
                expect(":");
                o.add(k, parseValue());
            }
            next();
            return o;
        }
        if (t.startsWith("\"")) {
            return new JsonPrimitive(t.substring(1));
        }
        if (t.equals("true") || t.equals("false")) {
            return new JsonPrimitive(Boolean.parseBoolean(t));
        }
        if (t.equals("null")) {
            return JsonNull.INSTANCE;
        }
        try {
            // A number with an exponent but no point, such as 1e5, fails Long.parseLong and comes
            // back as the string "1e5", not the float GraphQL reads.
            return new JsonPrimitive(t.contains(".") ? (Number) Double.parseDouble(t) : (Number) Long.parseLong(t));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(t); // enum value
        }
    }
}
