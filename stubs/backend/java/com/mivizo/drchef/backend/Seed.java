// Stand-in for the app's backend web service: reads the seed data file (stubs/backend/seed.xml).
package com.mivizo.drchef.backend;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The seed file as tables of records. Every element under the root that has child elements is a
 * record of the table named after it (Cat, Item, Customer, ...); its leaf children are the fields.
 * A record nested in another gets the parent's first field (its ID) as an extra field, so an
 * Address in a Customer carries Customer_ID and a Detail in a Master carries Master_ID.
 */
final class Seed {
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    static Seed load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        Seed seed = new Seed();
        for (Element e : children(root)) {
            seed.read(e, null, null);
        }
        return seed;
    }

    /** The records of one table, in file order; empty if the file has none. */
    List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        return rows == null ? Collections.<Map<String, String>>emptyList() : rows;
    }

    /** The first record of a table that holds a single record (Profile, Setting, ...). */
    Map<String, String> one(String name) {
        return table(name).get(0);
    }

    private void read(Element e, String parentKey, String parentValue) {
        Map<String, String> rec = new LinkedHashMap<>();
        if (parentKey != null) {
            rec.put(parentKey, parentValue);
        }
        String key = null;
        List<Element> nested = new ArrayList<>();
        for (Element c : children(e)) {
            if (children(c).isEmpty()) {
                rec.put(c.getTagName(), c.getTextContent().trim());
                if (key == null) {
                    key = c.getTagName();
                }
            } else {
                nested.add(c);
            }
        }
        tables.computeIfAbsent(e.getTagName(), k -> new ArrayList<>()).add(rec);
        for (Element c : nested) {
            read(c, key, rec.get(key));
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
