package panama.android.notes.support;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the earlier version's classes (sync, widgets, categories) that the current classes
 * have no counterpart for.
 */
public class Util {

	/**
	 * True when the device has a network connection that reaches the internet.
	 */
	public static boolean isDeviceOnline(Context context) {
		NetworkCapabilities caps = networkCapabilities(context);
		return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
	}

	/**
	 * True when the device is online through wifi.
	 */
	public static boolean isDeviceOnlineOnWifi(Context context) {
		NetworkCapabilities caps = networkCapabilities(context);
		return isDeviceOnline(context) && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	private static NetworkCapabilities networkCapabilities(Context context) {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		return cm.getNetworkCapabilities(cm.getActiveNetwork());
	}

	/**
	 * The note paper's colour for a category colour: the colour lightened halfway to white.
	 */
	public static int paperColor(int color) {
		return ColorUtils.blendARGB(color, Color.WHITE, 0.5f);
	}

	/**
	 * The SHA-1 digest of the UTF-8 bytes of s, as 40 lower-case hex digits.
	 */
	public static String sha1Hash(String s) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%040x", new BigInteger(1, digest));
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
