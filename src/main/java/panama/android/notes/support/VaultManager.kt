/*
 * Guards a password-protected vault with an in-memory lock flag and a timer that locks it again. A
 * master password is never stored: a PBKDF2 key derived from it and a random salt are saved in
 * Prefs as Base64, and verifying means deriving again with the stored salt and comparing the
 * bytes. A successful unlock starts a two-minute countdown. enterVault stops the countdown while
 * the vault is in use, and leaveVault restarts it. A password must be set before unlockVault can
 * succeed.
 */
package panama.android.notes.support

import android.util.Base64

import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class VaultManager @Inject constructor(private val prefs: Prefs) {

    // The lock timer writes these on its own thread.
    @Volatile
    private var sessionTimer = Timer()
    @Volatile
    private var isLocked = true
    
    /**
     * Validates the master password.
     * If successful, unlocks the vault and schedules it to lock again.
     * @param password The master password.
     */
    fun unlockVault(password: String): Boolean {
        // The flag is set to locked first, so a wrong password also locks a vault that was already
        // open.
        isLocked = true
        if (verifyPassword(password)) {
            isLocked = false
            lockVaultSoon()
        }
        return !isLocked
    }

    /** Schedules the vault to lock after [LOCK_VAULT_SOON_DELAY_MILLIS] if it is unlocked */
    fun lockVaultSoon() {
        // A cancelled Timer cannot schedule again, so a new one is created on the next line.
        sessionTimer.cancel()
        if (!isLocked) {
            sessionTimer = Timer()
            sessionTimer.schedule(object : TimerTask() {
                override fun run() {
                    // This runs on the Timer's own thread, which is why both fields are volatile.
                    lockVaultImmediately()
                }
            }, LOCK_VAULT_SOON_DELAY_MILLIS)
        }
    }

    /** Cancels the pending lock timer and locks the vault now */
    fun lockVaultImmediately() {
        sessionTimer.cancel()
        isLocked = true
    }

    /**
     * Whether the vault is unlocked
     */
    val isVaultUnlocked: Boolean
        get() = !isLocked

    /** @see [lockVaultSoon] */
    fun enterVault() {
        // Only the countdown stops. The vault stays unlocked until leaveVault or a direct lock.
        sessionTimer.cancel()
    }

    /** @see [lockVaultSoon] */
    fun leaveVault() {
        lockVaultSoon()
    }

    /**
     * Create or update the master password.
     * @param oldPassword The old password. Required if a password is already set.
     * @param newPassword The new password.
     */
    @Throws(Exception::class)
    fun setNewPassword(oldPassword: String?, newPassword: String) {
        // When no password is set yet, oldPassword is ignored.
        if (isPasswordSet() && (oldPassword == null || !verifyPassword(oldPassword))) {
            throw Exception("Invalid old password")
        }
        // Each change gets a fresh salt, so setting the same password twice stores different keys.
        val salt = ByteArray(PASSWORD_SALT_LENGTH).also { SecureRandom().nextBytes(it) }
        val key: SecretKey = generateKey(newPassword.toCharArray(), salt)
        prefs.setPassword(Base64.encodeToString(key.encoded, Base64.DEFAULT), Base64.encodeToString(salt, Base64.DEFAULT))
    }

    /**
     * Checks if the password matches the hash in [prefs].
     * @param password The specific password.
     * @return Whether the password matches.
     */
    fun verifyPassword(password: String): Boolean {
        // An empty password is rejected without reading prefs.
        return if (password.isEmpty()) {
            false
        } else try {
            // A missing key or salt counts as a mismatch. Decoding or derivation errors are logged
            // below and also return false.
            val prefsPasswordKey = prefs.passwordKey ?: return false
            val prefsPasswordSalt = prefs.passwordSalt ?: return false

            val passwordHash: ByteArray = Base64.decode(prefsPasswordKey.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            val salt: ByteArray = Base64.decode(prefsPasswordSalt.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            val givenKey = generateKey(password.toCharArray(), salt)
            val givenKeyHash = givenKey.encoded
            Arrays.equals(givenKeyHash, passwordHash)
        } catch (e: Exception) {
            Timber.e(e, "exception in verifyPassword")
            false
        }
    }

    fun isPasswordSet() : Boolean {
        // Only the key is checked here, not the salt.
        return !prefs.passwordKey.isNullOrEmpty()
    }

    fun clearPassword() {
        prefs.clearPassword()
        // Removing the password also locks the vault at once.
        lockVaultImmediately()
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun generateKey(passphraseOrPin: CharArray, salt: ByteArray): SecretKey {
        val algo = "PBKDF2WithHmacSHA1"
        val factory = SecretKeyFactory.getInstance(algo)
        // 1000 iterations and a 256-bit length, so the encoded key is 32 bytes.
        val keySpec = PBEKeySpec(passphraseOrPin, salt, 1000, 256)
        return factory.generateSecret(keySpec)
    }

    companion object {
        /**
         * Two minutes, or 120000 ms.
         */
        private val LOCK_VAULT_SOON_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(2)
        // Length in bytes of the random salt; it is stored in prefs next to the key
        private const val PASSWORD_SALT_LENGTH = 24
    }
}
