/*
 * Guards a password-protected vault of notes. A password is stretched with PBKDF2 into a key, and
 * that key's encoded bytes and its salt are kept in the default shared preferences. The same key
 * encrypts a master phrase, also stored there. Unlocking checks the password, decrypts the phrase
 * and derives the master key held in the static sMasterKey, which every public encrypt, decrypt,
 * stream and file helper uses. A timer clears that key two minutes after leaving the vault. The
 * migration methods re-encrypt every vault entry and attachment from one key to another through
 * the note database.
 */
package panama.android.notes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import panama.android.notes.App;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.services.GoogleDriveSyncService;

public class CryptoUtils {
    private static final String TAG = CryptoUtils.class.getSimpleName();

    /**
     * A bare algorithm name lets the provider pick mode and padding. Every cipher in this class
     * uses the same string, so data written by one helper reads back with another.
     */
    private static final String CYPHER_TRANSFORMATION = "AES";

    private static String STATIC_INIT_STRING;
    private static final byte[] MASTER_SALT;
    private static final byte[] PASSWORD_SALT;
    private static final char[] DEFAULT_PASSWORD;

    static {
        // Appends the hex forms of 0 through 19: 0 to 9, a to f, then 10, 11, 12, 13. That gives
        // the same 24-character string on every run; 40 is only the builder's starting capacity.
        StringBuilder sb = new StringBuilder(40);
        for (int i = 0; i < 20; i++) {
            sb.append(Integer.toHexString(i));
        }

        STATIC_INIT_STRING = sb.toString();
        // The master salt is fixed, so the same master phrase always derives the same master key.
        // That lets unlockVault rebuild the key from the stored phrase alone.
        MASTER_SALT = STATIC_INIT_STRING.getBytes();
        PASSWORD_SALT = STATIC_INIT_STRING.getBytes();
        DEFAULT_PASSWORD = STATIC_INIT_STRING.toCharArray();
    }

    /**
     * Null means the vault is locked; only unlockVault assigns a non-null key.
     */
    private static SecretKey sMasterKey = null;
    /**
     * Replaced whenever a timeout is scheduled, because a cancelled Timer cannot schedule new
     * tasks.
     */
    private static Timer sSessionTimer = new Timer();

    //***********************************************************************
    //*                       PUBLIC API
    //***********************************************************************

    //****** Password Handling

    // return true is all password checks are good and vault is unlocked
    public static boolean unlockVault(String password) {
        // Cleared first, so a failed or partial attempt leaves the vault locked even if it was
        // unlocked before.
        sMasterKey = null;
        if (verifyPassword(password)) {            // stored hash matches generated hash
            // Without a stored masterkey entry, even a correct password leaves the key null and
            // the method returns false.
            if (isMasterKeySystemEnabled()) {      // master key management enabled
                try {
                    String masterPhraseEncrypted = prefs().getString("masterkey", null);
                    sMasterKey = getMasterKey(password, masterPhraseEncrypted);
                } catch (Exception e) {
                    sMasterKey = null;
                    Log.e(TAG, "Unlock vault failed", e);
                }
            }
        }

        // A successful unlock starts the two-minute timeout at once; callers use enterVault to
        // hold the vault open.
        if (sMasterKey != null) {
            lockVaultSoon();
        }

        return sMasterKey != null;
    }

    public static void lockVaultSoon() {     // timeout.. similar to leaveVault but
        // Cancelling before replacing keeps at most one pending lock task, so repeated calls
        // restart the countdown instead of stacking.
        sSessionTimer.cancel();             // long enough so that if user returned
        if (sMasterKey != null) {           // immediately they stay unlocked
            sSessionTimer = new Timer();    // create new timer
            sSessionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own background thread, not on the caller's thread.
                    lockVaultImmediately();
                }
            }, 120*1000);                   // 2 minutes
        }
    }

    public static void lockVaultImmediately() {      // lock immediately and cancel a running timer
        sSessionTimer.cancel();
        sMasterKey = null;
    }

    public static boolean isVaultUnlocked() {
        return sMasterKey != null;
    }

    /**
     * Only stops the pending timeout; it does not unlock a locked vault.
     */
    public static void enterVault() {        // stays unlocked until leaveVault() is called
        sSessionTimer.cancel();
    }

    public static void leaveVault() {        // starts the lock timeout
        lockVaultSoon();
    }

    public static void setNewPassword(String oldPassword, String newPassword) throws Exception {
        if (isPasswordSet()) {
            if (!verifyPassword(oldPassword)) {
                throw new Exception("Invalid old password");
            }

            if (!isMasterKeySystemEnabled()) {
                String errorStr = "Master key system required to change existing password.";
                Log.e(TAG, errorStr);
                throw new Exception(errorStr);
            }
        }

        // When the sync service returns a non-null id, that id becomes the master phrase instead
        // of the locally stored one.
        String masterPhrase = GoogleDriveSyncService.getAppFolderFileId();
        String masterPhraseEncrypted;
        if (masterPhrase == null) {
            masterPhraseEncrypted = prefs().getString("masterkey", null);
            if (oldPassword == null || masterPhraseEncrypted == null) {
                // With no old password or no stored phrase there is nothing to carry over, so a
                // fresh random phrase is made.
                masterPhrase = generateMasterPhrase();
            } else {
                // Reads the salt still in preferences, which is the old one because the new salt
                // is committed only at the end. Saving the salt earlier would make this old phrase
                // undecryptable.
                SecretKey oldPasswordKey = getPasswordKey(oldPassword);
                masterPhrase = decrypt(oldPasswordKey, masterPhraseEncrypted);
            }
        }

        // A fresh 32-byte random salt on every change, so setting the same password twice stores
        // different hash and salt values.
        byte[] newSalt = new byte[32];
        new SecureRandom().nextBytes(newSalt);
        SecretKey newPasswordKey = generateKey(newPassword.toCharArray(), newSalt);
        // Only the phrase's wrapping changes here. The master key comes from the phrase and the
        // fixed salt, so keeping the phrase keeps existing vault data readable without
        // re-encryption.
        masterPhraseEncrypted = encrypt(newPasswordKey, masterPhrase);

        // finally save this to prefs, all or nothing
        String passwordHash = Base64.encodeToString(newPasswordKey.getEncoded(), Base64.DEFAULT);
        String salt = Base64.encodeToString(newSalt, Base64.DEFAULT);
        // One synchronous commit writes all three values; on false the earlier values stay in
        // place.
        boolean done = prefs().edit()
                .putString("hash", passwordHash)
                .putString("salt", salt)
                .putString("masterkey", masterPhraseEncrypted)
                .commit();

        if (!done) {
            throw new Exception("Error committing changes to preferences; password not changed");
        }
    }

    public static boolean verifyPassword(String password) {
        boolean result = false;
        //The password hash is the base64 encoded key derived from the password.
        //The salt is the base64 encoded salt used for that derivation.
        try {
            // Any exception, for example from a null password or malformed stored Base64, is
            // logged and yields false.
            byte[] currentEncoded = Base64.decode(prefs().getString("hash", "").getBytes(), Base64.DEFAULT);
            byte[] currentSalt = Base64.decode(prefs().getString("salt", "").getBytes(), Base64.DEFAULT);

            //Now generate the key from the entered password and the stored salt
            SecretKey key = generateKey(password.toCharArray(), currentSalt);
            // The derived 256-bit key is compared byte for byte with the stored one; the same
            // password and salt always give identical bytes.
            result = Arrays.equals(key.getEncoded(), currentEncoded);
        } catch (Exception ex) {
            Log.e(TAG,"exception in verifyPassword", ex);
        }

        return result;
    }

    public static boolean isPasswordSet() {
        // Checks only that a hash entry exists, not that the salt or masterkey entries are present
        // too.
        return prefs().contains("hash");
    }

    public static boolean isMasterKeySystemEnabled() {
        return prefs().contains("masterkey");
    }

    public static void clearPassword() {
        // apply writes asynchronously, but the in-memory key is dropped immediately afterwards.
        prefs().edit()
                .remove("hash")
                .remove("salt")
                .remove("masterkey")
                .apply();
        lockVaultImmediately();
    }

    // the stored password hash and salt as "hash|salt"
    public static String getPasswordHashAndSalt(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Base64.DEFAULT output ends with a newline, so each part keeps it. '|' never appears in
        // Base64 text, so it is a safe separator for the split below.
        return prefs.getString("hash", "") + "|" + prefs.getString("salt", "");
    }

    public static void setPasswordHashAndSalt(Context context, String hashAndSalt) {
        // Expects the format produced above; input without '|' throws at parts[1]. The masterkey
        // entry is left unchanged.
        String[] parts = hashAndSalt.split("\\|");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("hash", parts[0])
                .putString("salt", parts[1])
                .apply();
    }

    //****** Encryption / Decryption

    public static String encrypt(String clearText) throws Exception {
        // Throws while the vault is locked, because the private overload rejects a null key.
        return encrypt(sMasterKey, clearText);
    }

    public static String decrypt(String encryptedBase64) throws Exception {
        return decrypt(sMasterKey, encryptedBase64);
    }

    public static CipherOutputStream getCipherOutputStream(OutputStream out) throws Exception {
        if (sMasterKey == null) {
            throw new Exception("SecretKey missing, cannot encrypt.");
        }

        // Each call gets its own Cipher. The caller must close the returned stream so the final
        // block is written.
        Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, sMasterKey);

        return new CipherOutputStream(out, cipher);
    }

    public static CipherInputStream getCipherInputStream(InputStream in) throws Exception {
        if (sMasterKey == null) {
            throw new Exception("SecretKey missing, cannot decrypt.");
        }

        Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, sMasterKey);

        return new CipherInputStream(in, cipher);
    }

    public static File encryptFile(File origFile) {
        // Returns null while locked or on any failure, rather than throwing.
        return encryptFile(sMasterKey, origFile);
    }

    public static File decryptFile(File encryptedFile) {
        return decryptFile(sMasterKey, encryptedFile);
    }

    //***********************************************************************
    //*                       PRIVATE METHODS
    //***********************************************************************

    private static String encrypt(SecretKey secretKey, String clearText) throws Exception {
        if (secretKey == null) {
            throw new Exception("SecretKey missing, cannot encrypt.");
        }
        Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Uses the platform default charset, which decrypt also uses in new String, so text
        // round-trips on the same device. Base64.DEFAULT adds line breaks, which Base64.decode
        // accepts.
        return Base64.encodeToString(cipher.doFinal(clearText.getBytes()), Base64.DEFAULT);
    }

    private static String decrypt(SecretKey secretKey, String encryptedBase64) throws Exception {
        if (secretKey == null) {
            throw new Exception("SecretKey missing, cannot decrypt.");
        }

        // A missing field passes through as null, so an entry without a title or content decrypts
        // without error.
        if (encryptedBase64 == null) {
            return null;                    // no error if encrypted text missing
        }

        Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedBase64, Base64.DEFAULT));
        return new String(decrypted);
    }

    private static File encryptFile(SecretKey secretKey, File origFile) {
        File destFile = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            if (secretKey == null) {
                Log.w(TAG, "SecretKey missing, cannot encrypt.");
                return null;
            }

            Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Written beside the source with .vault appended, for example a.jpg becomes
            // a.jpg.vault, replacing any file of that name.
            destFile = new File(origFile.getAbsolutePath() + ".vault");
            out = new CipherOutputStream(new FileOutputStream(destFile), cipher);

            in = new FileInputStream(origFile);
            FileUtils.copy(in, out);
            // Closing writes the final block; a failure there leaves a truncated file.
            out.close();
            // Nulling the reference stops the finally block from closing it a second time. An
            // exception from close lands in the catch and removes the output.
            out = null;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            // Only the partial output is deleted; the source file is never modified.
            if (destFile != null) //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ioe) {
                // ignore
            }
        }

        return destFile;
    }

    private static File decryptFile(SecretKey secretKey, File encryptedFile) {
        File destFile = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            if (secretKey == null) {
                Log.w(TAG, "SecretKey missing, cannot encrypt.");
                return null;
            }

            Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            String name = encryptedFile.getAbsolutePath();
            if (!name.endsWith(".vault")) {
                return null;                        // not an encrypted file
            }
            // Strips only the last suffix, so /x/a.jpg.vault becomes /x/a.jpg and any existing
            // file there is overwritten.
            name = name.substring(0, name.lastIndexOf(".vault"));
            destFile = new File(name);

            in = new CipherInputStream(new FileInputStream(encryptedFile), cipher);
            out = new FileOutputStream(destFile);

            // Errors reported by the cipher while reading, including at end of stream, reach the
            // catch and delete the incomplete plain file.
            FileUtils.copy(in, out);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            if (destFile != null) //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ioe) {
                // ignore
            }
        }

        return destFile;
    }

    private static SecretKey generateKey(char[] passphraseOrPin, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 1000 iterations and a 256-bit length give a 32-byte key. Identical inputs always yield
        // identical bytes, which verifyPassword and getMasterKey rely on.
        KeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, 1000, 256);
        return secretKeyFactory.generateSecret(keySpec);
    }

    private static String generateMasterPhrase() {
        // A random UUID in its 36-character string form.
        return UUID.randomUUID().toString();
    }

    private static SecretKey getMasterKey(String verifiedPassword, String masterPhraseEncrypted) throws Exception {
        SecretKey passwordKey = getPasswordKey(verifiedPassword);
        String masterPhrase = decrypt(passwordKey, masterPhraseEncrypted);

        // If no phrase is stored, decrypt returns null and this line throws; unlockVault catches
        // that and stays locked.
        return generateKey(masterPhrase.toCharArray(), MASTER_SALT);
    }

    private static SecretKey getPasswordKey(String verifiedPassword) throws Exception {
        // Uses the currently stored salt, so the result equals the key verifyPassword recomputes
        // for the same password.
        byte[] currentSalt = Base64.decode(prefs().getString("salt", "").getBytes(), Base64.DEFAULT);
        return generateKey(verifiedPassword.toCharArray(), currentSalt);
    }

    public static void migrateEncryption(String verifiedPassword) throws Exception {
        // Moves data encrypted directly with the password key to a new master key. The vault stays
        // locked afterwards, so callers must call unlockVault again.
        lockVaultImmediately();         // destroy old keys

        SecretKey passwordKey = getPasswordKey(verifiedPassword);

        String masterPhrase = generateMasterPhrase();
        SecretKey masterKey = generateKey(masterPhrase.toCharArray(), MASTER_SALT);
        String masterPhraseEncrypted = encrypt(passwordKey, masterPhrase);

        // The new phrase is committed before any entry is re-encrypted, and transcryptAll runs
        // only if the commit succeeds.
        boolean saved = prefs().edit()
                                 .putString("masterkey", masterPhraseEncrypted)
                                 .commit();
        if (!saved) {
            throw new Exception("Could not store newly generated MasterKey");
        }

        transcryptAll(passwordKey, masterKey);
    }

    public static void migrateMasterphrase(String verifiedPassword, String newMasterPhrase) throws Exception {
        lockVaultImmediately();         // destroy old keys

        String masterPhraseEncrypted = prefs().getString("masterkey", null);
        // The current master key is derived before the stored phrase is replaced below, because
        // transcryptAll still needs it to read existing entries.
        SecretKey currentMasterKey = getMasterKey(verifiedPassword, masterPhraseEncrypted);

        SecretKey passwordKey = getPasswordKey(verifiedPassword);
        SecretKey newMasterKey = generateKey(newMasterPhrase.toCharArray(), MASTER_SALT);
        String newMasterPhraseEncrypted = encrypt(passwordKey, newMasterPhrase);

        boolean saved = prefs().edit()
                .putString("masterkey", newMasterPhraseEncrypted)
                .commit();
        if (!saved) {
            throw new Exception("Could not store new MasterKey");
        }

        transcryptAll(currentMasterKey, newMasterKey);
    }

    private static void transcryptAll(SecretKey currentKey, SecretKey newKey) throws Exception {
        DBUtil db = DBUtil.getInstance(App.Companion.getAppContext());
        // Keeps the static key cleared for the whole rewrite, so other code cannot encrypt with it
        // meanwhile.
        lockVaultImmediately();

        List<Entry> entriesInVault = db.getEntriesInVault();
        File plainFile = null;

        try {
            for (Entry entry : entriesInVault) {
                // Each field is decrypted with the current key and encrypted with the new one. The
                // first failure ends the loop, and entries already saved keep the new key.
                entry.encryptedTitle = encrypt(newKey, decrypt(currentKey, entry.encryptedTitle));
                entry.encryptedContent = encrypt(newKey, decrypt(currentKey, entry.encryptedContent));

                if (entry.hasAttachments()) {
                    for (String name : entry.attachments) {
                        File encryptedFile = AttachmentSupport.findAttachment(App.Companion.getAppContext(), name);
                        // Round trip per attachment: a.jpg.vault is decrypted to a.jpg, then
                        // re-encrypted over a.jpg.vault.
                        plainFile = decryptFile(currentKey, encryptedFile);

                        if (plainFile == null) {
                            throw new Exception("Migrating attachment " + name + " failed.");
                        }

                        File newEncryptedFile = encryptFile(newKey, plainFile);
                        if (newEncryptedFile == null) {
                            throw new Exception("Migrating attachment " + name + " failed.");
                        }

                        // the decrypted copy is only temporary
                        plainFile.delete();
                        // Cleared after deletion, so the finally block only removes a plain copy
                        // left behind by a failed step.
                        plainFile = null;
                    }
                }

                // An entry is flagged and restamped only after its title, content and every
                // attachment have been converted.
                entry.setFlag(2048L);
                entry.timestamp = System.currentTimeMillis();

                db.updateMigratedEncryption(entry);
            }
        } finally {
            if (plainFile != null) {
                plainFile.delete();
            }
        }
    }

    // compare the stored masterphrase with the given one
    public static boolean isCurrentMasterphrase(String verifiedPassword, String masterphrase) throws Exception {
        String encryptedLocalMasterphrase = prefs().getString("masterkey", null);
        SecretKey passwordKey = getPasswordKey(verifiedPassword);
        String localMasterphrase = decrypt(passwordKey, encryptedLocalMasterphrase);

        // Requires a stored masterkey entry; otherwise decrypt returns null and this call throws.
        // The comparison is exact and case-sensitive.
        return localMasterphrase.equals(masterphrase);
    }

    /** The app's default preferences, which the earlier version kept in a static App.prefs. */
    private static SharedPreferences prefs() {
        // Fetched fresh on each call from the application context. It is the same default file the
        // Context-taking methods above read and write.
        return PreferenceManager.getDefaultSharedPreferences(App.Companion.getAppContext());
    }
}
