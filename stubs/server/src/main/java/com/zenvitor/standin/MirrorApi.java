package com.zenvitor.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: the mirror lists (/v1/iis/..., /api/Product, phrasebooks), read from the data folder:
 * LocLanguages.json, Country.json, Interests.json, Product.json (filtered by productType) and
 * phrasebooks.json (filtered by language, GET /v1/phrasebook/lng/{lang}).
 */
public final class MirrorApi implements Part {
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
        } else {
            return false;
        }
        return true;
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
