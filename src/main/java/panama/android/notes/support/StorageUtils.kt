package panama.android.notes.support

import android.os.Environment
import kotlin.jvm.JvmStatic

object StorageUtils {
    /**
     * Method that checks to see if external storage is available.
     *
     * @param writeAccess If true, the method returns true only if the storage
     * is mounted writeable, else it also returns true if it is mounted read-only
     * @return whether the external storage is mounted as requested
     */
    @JvmStatic
    fun isSdMounted(writeAccess: Boolean): Boolean {
        // Any other state, such as removed or unmounted, yields false. A read-only mount counts
        // only when writeAccess is false.
        val state = Environment.getExternalStorageState()
        var sdMounted = false
        if (writeAccess) {
            if ((Environment.MEDIA_MOUNTED == state)) {
                sdMounted = true
            }
        } else {
            if ((Environment.MEDIA_MOUNTED == state) || (Environment.MEDIA_MOUNTED_READ_ONLY == state)) {
                sdMounted = true
            }
        }
        return sdMounted
    }
}
