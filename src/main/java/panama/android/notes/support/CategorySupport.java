/*
 * Keeps a process-wide cache of the categories stored as a JSON array under "pref_categories" in
 * the default shared preferences. The getters fill the cache on first use through loadCategories.
 * setCategories writes the list and reloads only when the commit succeeded. loadCategories
 * rebuilds the list, a map from num to category and the default category, and gives each category
 * a paper color and its own tinted icon.
 */
package panama.android.notes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import panama.android.notes.R;

public class CategorySupport {

	private static final String TAG = CategorySupport.class.getSimpleName();

	// loaded lazily from the preferences
	private static List<Category> sCategories = null;
	private static Map<Integer, Category> sCategoryMap = null;

	// which one of the categories is the default?
	private static Category sDefaultCategory = null;

	public static Category getCategoryByNum(Context context, int num){
		getCategories(context);
		// An unknown num falls back to the default category, which is null when no categories are
		// loaded.
		return sCategoryMap.containsKey(num) ? sCategoryMap.get(num) : sDefaultCategory;
	}

	public static Category getDefaultCategory(Context context){
		getCategories(context);
		return sDefaultCategory;
	}

	public static List<Category> getCategories(Context context){
		if (sCategories == null){
			loadCategories(context);
		}
		return sCategories;
	}

	public static boolean setCategories(Context context, List<Category> categories){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		JSONArray arr = new JSONArray();
		for (Category c : categories){
			arr.put(c.toJSON());
		}
		boolean success = prefs.edit().putString("pref_categories", arr.toString()).commit();
		if (success){
			loadCategories(context);
		}
		return success;
	}

	public static void loadCategories(Context context){
		Resources resources = context.getResources();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		try {
			JSONArray arr = new JSONArray(prefs.getString("pref_categories", null));
			// the default is picked again from the new list
			sDefaultCategory = null;

			List<Category> categories = new ArrayList<>();
			Map<Integer, Category> categoryMap = new HashMap<>();

			for (int i = 0; i < arr.length(); i += 1) {
				Category c = new Category(arr.getJSONObject(i));
				c.paperColor = Util.paperColor(c.color);

				GradientDrawable drawable = (GradientDrawable) resources.getDrawable(R.drawable.nav_category_template);
				// mutate() gives this icon its own drawable state, so tinting it does not recolor
				// the icons of other categories.
				drawable.mutate();
				drawable.setColor(c.paperColor);
				c.iconDrawable = drawable;

				categories.add(c);
				categoryMap.put(c.num, c);

				// If several categories carry the flag, the last one wins; if none does, the first
				// is chosen below.
				if (c.isFlagSet(Category.FLAG_DEFAULT_CATEGORY)) {
					sDefaultCategory = c;
				}
			}

			sCategories = categories;
			sCategoryMap = categoryMap;

			if (sDefaultCategory == null && sCategories != null && sCategories.size() > 0){
				// no category set as default category yet
				sDefaultCategory = sCategories.get(0);
			}
		} catch (JSONException e) {
			// A parse failure keeps the earlier list and map. If this was the first load,
			// getCategories keeps returning null and tries again on the next call.
			Log.e(TAG, "Failed initializing categories", e);
		}
	}

}
