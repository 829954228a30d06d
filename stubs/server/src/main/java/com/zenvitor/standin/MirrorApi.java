package com.zenvitor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: the mirror lists (/v1/iis/..., /api/Product, phrasebooks), read from the data folder:
 * LocLanguages.json, Country.json, Interests.json, Product.json (filtered by productType) and
 * phrasebooks.json (filtered by language, GET /v1/phrasebook/lng/{lang}); a book's categories and
 * phrases from phrasebook-categories.json (per category: book, id, txt by language, phrases with
 * their texts by language): GET /v1/phrasebook/{pb}/lng/{lang} (the categories named
 * in that language), /{pb}/category/{cat}/forlng/{lang}/lngs/{langs} (the category holding its
 * phrases in those languages) and /{pb}/text/{q}/forlng/{lang}/lngs/{langs} (the book's phrases
 * whose text in those languages holds q); the headers of books and categories a game names
 * (GET /v1/headers/phrasebooks/{pbs}/categories/{cats}/lngs/{langs}: a book as type 1 with its
 * name, a category as type 2 with its names in those languages).
 */
public final class MirrorApi implements Part {
    private static final Pattern BOOK_PATH = Pattern.compile("/v1/phrasebook/(\\d+)/(lng|category|text)/([^/]+)(?:/forlng/([^/]+)/lngs/([^/]*))?");
    private static final Pattern HEADERS_PATH = Pattern.compile("/v1/headers/phrasebooks/([^/]*)/categories/([^/]*)/lngs/([^/]*)");
    private final StandIn standIn;

    MirrorApi(StandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    public boolean handle(Exchange ex) {
        if (ex.path.startsWith("/v1/iis/")) {
            String name = ex.path.substring("/v1/iis/".length());
            if (!name.matches("LocLanguages|Country|Interests"))
                return false;
            ex.json(list(name));
        } else if (ex.path.equals("/api/Product")) {
            ex.json(filter(list("Product"), "Type", ex.param("productType")));
        } else if (ex.path.startsWith("/v1/phrasebook/lng/")) {
            String lang = ex.path.substring("/v1/phrasebook/lng/".length());
            ex.json(filter(list("phrasebooks"), "availableLanguages", lang));
        } else if (ex.path.startsWith("/v1/phrasebook/")) {
            Matcher m = BOOK_PATH.matcher(ex.path);
            if (!m.matches() || m.group(2).equals("lng") != (m.group(4) == null))
                return false;
            ex.json(book(Long.parseLong(m.group(1)), m.group(2), m.group(3), m.group(4), m.group(5)));
        } else if (HEADERS_PATH.matcher(ex.path).matches()) {
            Matcher m = HEADERS_PATH.matcher(ex.path);
            m.matches();
            ex.json(Json.map("headers", headers(Arrays.asList(m.group(1).split(",")), Arrays.asList(m.group(2).split(",")),
                    Arrays.asList(m.group(3).split(",")))));
        } else {
            return false;
        }
        return true;
    }

    /** The named books (type 1, their name under their main language) and categories (type 2, named in the languages). */
    @SuppressWarnings("unchecked")
    private List<Object> headers(List<String> books, List<String> categories, List<String> langs) {
        List<Object> out = new ArrayList<Object>();
        for (Object item : list("phrasebooks")) {
            Map<String, Object> book = (Map<String, Object>) item;
            if (books.contains(String.valueOf(book.get("id"))))
                out.add(Json.map("id", book.get("id"), "type", 1, "texts", Json.map(String.valueOf(book.get("mainLocale")), book.get("n"))));
        }
        for (Object item : list("phrasebook-categories")) {
            Map<String, Object> cat = (Map<String, Object>) item;
            if (!categories.contains(String.valueOf(cat.get("id"))))
                continue;
            Map<String, Object> texts = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> t : ((Map<String, Object>) cat.get("txt")).entrySet())
                if (langs.contains(t.getKey()))
                    texts.put(t.getKey(), t.getValue());
            out.add(Json.map("id", cat.get("id"), "type", 2, "texts", texts));
        }
        return out;
    }

    /**
     * The book's categories (kind "lng", named in the language arg), one category with its phrases
     * (kind "category", arg its id) or the phrases holding the text arg (kind "text"); phrases
     * carry their texts in lang and langs.
     */
    @SuppressWarnings("unchecked")
    private List<Object> book(long book, String kind, String arg, String lang, String langs) {
        List<String> wanted = new ArrayList<String>(Arrays.asList(String.valueOf(langs).split(",")));
        wanted.add(lang);
        List<Object> out = new ArrayList<Object>();
        for (Object item : filter(list("phrasebook-categories"), "book", String.valueOf(book))) {
            Map<String, Object> cat = (Map<String, Object>) item;
            Map<String, Object> names = (Map<String, Object>) cat.get("txt");
            String named = kind.equals("lng") ? arg : lang;
            Object name = names.containsKey(named) ? names.get(named) : names.values().iterator().next();
            if (kind.equals("lng")) {
                out.add(Json.map("id", cat.get("id"), "txt", name, "subItems", new ArrayList<Object>()));
                continue;
            }
            if (kind.equals("category") && !String.valueOf(cat.get("id")).equals(arg))
                continue;
            List<Object> phrases = new ArrayList<Object>();
            for (Object p : (List<Object>) cat.get("phrases")) {
                Map<String, Object> translations = new LinkedHashMap<String, Object>();
                boolean found = false;
                for (Map.Entry<String, Object> t : ((Map<String, Object>) ((Map<String, Object>) p).get("translations")).entrySet()) {
                    if (!wanted.contains(t.getKey()))
                        continue;
                    translations.put(t.getKey(), Json.map("text", t.getValue(), "lang", t.getKey()));
                    found |= ((String) t.getValue()).toLowerCase().contains(arg.toLowerCase());
                }
                if (kind.equals("category") || found)
                    phrases.add(Json.map("id", ((Map<String, Object>) p).get("id"), "cat", cat.get("id"), "fb", book, "translations", translations));
            }
            if (kind.equals("category"))
                out.add(Json.map("id", cat.get("id"), "txt", name, "subItems", phrases));
            else
                out.addAll(phrases);
        }
        return out;
    }

    /** The items whose field equals the value, or holds it when a list; all when the value is null. */
    private static List<Object> filter(List<Object> items, String field, String value) {
        List<Object> out = new ArrayList<Object>();
        for (Object item : items) {
            Object v = ((Map<?, ?>) item).get(field);
            if (value == null || (v instanceof List ? ((List<?>) v).contains(value) : String.valueOf(v).equals(value)))
                out.add(item);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public List<Object> list(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(standIn.data, name + ".json").toPath()), StandardCharsets.UTF_8);
            return (List<Object>) Json.parse(text);
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + name + ".json in " + standIn.data, e);
        }
    }
}
