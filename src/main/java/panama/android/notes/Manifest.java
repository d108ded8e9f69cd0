/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package panama.android.notes;

public final class Manifest {

	public static final class permission {

		public static final java.lang.String C2D_MESSAGE = "panama.android.notes.permission.C2D_MESSAGE";
	}

}
