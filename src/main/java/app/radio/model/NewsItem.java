/*
 * Holds one news entry and turns a JSON feed into entries grouped by category name.
 * parseCategories walks the items array once, picks a name for each item and appends the item to
 * that name's list in a TreeMap, so category keys come out sorted while items inside a category
 * keep feed order. categoryJson keeps the category object as JSON text when the category is an
 * object, and is null otherwise.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NewsItem implements Serializable {

    public final String title;
    public final String link;
    public final String embedUrl;
    public final String imageUrl;
    public final String pubDate;
    public final String description;
    public final String categoryJson;

    public NewsItem(String title, String link, String embedUrl, String imageUrl, String pubDate, String description, String categoryJson) {
        this.title = title;
        this.link = link;
        this.embedUrl = embedUrl;
        this.imageUrl = imageUrl;
        this.pubDate = pubDate;
        this.description = description;
        this.categoryJson = categoryJson;
    }

    /**
     * Groups the feed {"items":[{title, link, embedUrl, imageUrl, pubDate, description, category}]} by category
     * (a name, or an object whose "content" is the name); items without one, or all with singleCategory, go under "News"
     */
    public static TreeMap<String, ArrayList<NewsItem>> parseCategories(JSONObject jsonObject, boolean singleCategory) throws JSONException {
        JSONArray jArray = jsonObject.getJSONArray("items");
        TreeMap<String, ArrayList<NewsItem>> categories = new TreeMap<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject obj = jArray.getJSONObject(i);
            Object category = obj.opt("category");
            // A plain category value gives its text and an object gives its "content" field; a
            // missing category gives an empty name from optString, which falls to "News" below.
            String name = category instanceof JSONObject ? ((JSONObject) category).optString("content") : obj.optString("category");
            if (singleCategory || name.equals("")) {
                name = "News";
            }
            // The first item of a name creates its list: items with categories "Sport", none,
            // "Sport" give {"News": [second], "Sport": [first, third]}.
            if (!categories.containsKey(name)) {
                categories.put(name, new ArrayList<NewsItem>());
            }
            categories.get(name).add(new NewsItem(obj.optString("title"), obj.optString("link"), obj.optString("embedUrl"),
                    obj.optString("imageUrl"), obj.optString("pubDate"), obj.optString("description"),
                    category instanceof JSONObject ? category.toString() : null));
        }
        return categories;
    }
}
