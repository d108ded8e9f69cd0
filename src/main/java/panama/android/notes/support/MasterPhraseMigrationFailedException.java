/*
 * Checked exception for a failed master phrase migration, with an optional cause and detail
 * message.
 */
package panama.android.notes.support;

public class MasterPhraseMigrationFailedException extends Exception {

    public MasterPhraseMigrationFailedException() {
    }

    public MasterPhraseMigrationFailedException(Exception cause) {
        super(cause);
    }

    public MasterPhraseMigrationFailedException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }
}
