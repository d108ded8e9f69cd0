/*
 * Carries cloned entries in a Bundle under a single key, so the token can be written to a Parcel
 * and rebuilt from one through CREATOR, with the entries read back from the Bundle.
 */
package panama.android.notes

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.bundleOf

import panama.android.notes.model.Entry

class UndoToken : Parcelable {

    var bundle: Bundle

    constructor(entries: List<Entry>?) {
        // Each entry is cloned before storing; a null list is stored as null.
        val entriesClone = entries?.map { it.clone() }
        bundle = bundleOf(KEY_ENTRIES to entriesClone)
    }


    constructor(entry: Entry) : this(listOf(entry))

    /**
     * Delegates with null only so that bundle is initialized, then replaces it with the parceled
     * Bundle, or with an empty one if none was written.
     */
    private constructor(parcel: Parcel) : this(null as List<Entry>?) {
        this.bundle =
            parcel.readBundle(this::class.java.classLoader) ?: Bundle()
    }

    /**
     * Unchecked cast; yields null when the key is absent, for example after the empty-Bundle
     * fallback.
     */
    val entries get() = bundle.get(KEY_ENTRIES) as List<Entry>?

    val entry get() = entries?.getOrNull(0)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(bundle)
    }

    override fun describeContents(): Int = 0

    companion object {

        private const val KEY_ENTRIES = "entries"

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<UndoToken> {
            override fun createFromParcel(source: Parcel) = UndoToken(source)
            override fun newArray(size: Int) = arrayOfNulls<UndoToken>(size)
        }

    }

}
