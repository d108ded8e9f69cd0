package panama.android.notes.support;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends NavigationItem {

	// defines the category a new entry receives per default
	public static final long FLAG_DEFAULT_CATEGORY = 1;

	// color in rgb
	public int color;

	// bitmask flag
	public long flags;

	// lighter version of the category color that can be used as background
	public transient int paperColor;

	public Category(){
	}

	/**
	 * All four keys are required; a missing one throws JSONException.
	 */
	public Category(JSONObject jo) throws JSONException {
		super();
		num = jo.getInt("num");
		title = jo.getString("title");
		color = jo.getInt("color");
		flags = jo.getLong("flags");
	}

	public JSONObject toJSON(){
		try {
			JSONObject jo = new JSONObject();
			jo.put("num", num);
			jo.put("title", title);
			jo.put("color", color);
			jo.put("flags", flags);
			return jo;
		} catch (JSONException e){
			// should not happen
			throw new RuntimeException(e);
		}
	}

	public void setFlag(long flag){
		flags |= flag;
	}

	public void clearFlag(long flag){
		// XOR with all ones is the complement, so only the given bits are cleared: flags 3,
		// clearFlag(1) leaves 2.
		flags &= 0xffffffffffffffffl ^ flag;
	}

	public boolean isFlagSet(long flag){
		// True if any bit of a multi-bit mask is set.
		return (flags & flag) != 0;
	}
}
