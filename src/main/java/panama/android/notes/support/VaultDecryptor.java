/*
 * Turns an encrypted vault back into plain data. The master key is rebuilt from the password and
 * the stored master phrase. Then each vault entry's title, section list and attachment files are
 * decrypted and the entry is saved, and last the master phrase is dropped from Prefs. Keys come
 * from VaultManager.generateKey, so the salts and cipher transformation here must match what
 * VaultManager used to encrypt.
 */
package panama.android.notes.support;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.inject.Inject;

import panama.android.notes.App;
import panama.android.notes.model.Entry;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.model.SectionListConverter;

import timber.log.Timber;

/**
 * Provides functionality to decrypt an existing vault that was encrypted with a master key.
 */
public class VaultDecryptor {

    // must match VaultManager
    private static final String CYPHER_TRANSFORMATION = "AES";
    /**
     * Fallback password salt for when Prefs holds none; it is Base64-decoded before use, while
     * MASTER_SALT takes the raw bytes of the same string.
     */
    private static final String PASSWORD_SALT_STRING = VaultManager.STATIC_INIT_STRING;
    private static final byte[] MASTER_SALT = VaultManager.STATIC_INIT_STRING.getBytes();

    @Inject Prefs mPrefs;
    @Inject EntryRepository mEntryRepository;
    @Inject AttachmentManager mAttachmentManager;
    @Inject VaultManager mVaultManager;

    public VaultDecryptor() {
        App.appComponent.inject(this);
    }

    /**
     * Decrypts entry titles, sections and attachments if the vault is encrypted.
     * This is a lengthy process and should only be called on a background thread.
     *
     * @param password The password for the master key
     */
    public void decryptVault(String password) throws Exception {
        // do not lock the app during the process
        mVaultManager.enterVault();
        // Entering the vault and delaying the lock happen before the encryption check, so they
        // apply even when there is nothing to decrypt.
        App.delayLockWhenInBackground();

        if (!mVaultManager.isVaultEncrypted())
            return;

        // An exception while rebuilding the key aborts the run before any entry is changed.
        SecretKey masterKey = getMasterKey(password, mPrefs.getMasterPhrase());

        List<Entry> entries = mEntryRepository.getAllInVault();
        SectionListConverter converter = new SectionListConverter();
        for (Entry entry : entries) {
            entry.title = decrypt(masterKey, entry.title);
            // While encrypted, the whole section list is stored as one string in the first
            // section's text; it is decrypted and then parsed back into sections.
            entry.sections = converter.stringToList(decrypt(masterKey, entry.sections.get(0).text));

            // replace each encrypted attachment file with its decrypted copy; the encrypted files
            // are deleted once the entry points at the copies
            List<File> encryptedFiles = new ArrayList<>();
            if (entry.hasAttachments()) {
                List<String> newAttachments = new ArrayList<>();
                for (String attachment : entry.attachments) {
                    File attachmentFile = mAttachmentManager.findAttachment(attachment);

                    File newAttachmentFile = decryptFile(masterKey, attachmentFile);
                    // Throwing stops the loop: entries saved earlier stay decrypted, this entry is
                    // not saved, its encrypted files are kept, and the master phrase stays in
                    // Prefs.
                    if (newAttachmentFile == null) {
                        throw new Exception("Migrating attachment " + attachment + " failed.");
                    }
                    encryptedFiles.add(attachmentFile);
                    newAttachments.add(newAttachmentFile.getName());
                }
                entry.attachments = newAttachments;
            }
            // If save throws, the deletions below never run and the encrypted originals remain.
            mEntryRepository.save(entry);
            for (File encryptedFile : encryptedFiles) {
                encryptedFile.delete();
            }
        }

        // Removed only after every entry succeeded, so a rerun after a failure can still rebuild
        // the master key.
        mPrefs.removeMasterPhrase();
    }

    // CRYPTO

    private SecretKey getMasterKey(String password, String masterPhrase) throws Exception {
        // Create the password key, which then decodes our master key.
        // If the password is incorrect, the master key becomes useless.
        SecretKey passwordKey = generatePasswordKey(password);
        // The stored master phrase is ciphertext under the password key; its plaintext is the
        // secret from which the master key is derived with MASTER_SALT.
        String masterKeyString = decrypt(passwordKey, masterPhrase);
        return VaultManager.generateKey(masterKeyString.toCharArray(), MASTER_SALT);
    }

    private SecretKey generatePasswordKey(String password) throws Exception {
        String firstPasswordSaltString = mPrefs.getPasswordSalt();
        if (firstPasswordSaltString == null)
            firstPasswordSaltString = PASSWORD_SALT_STRING;
        byte[] passwordSalt = Base64.decode(firstPasswordSaltString.getBytes(), Base64.DEFAULT);
        return VaultManager.generateKey(password.toCharArray(), passwordSalt);
    }

    private String decrypt(SecretKey key, String encrypted) throws Exception {
        if (key == null)
            throw new Exception("SecretKey missing, cannot decrypt.");
        // null passes through, so a null title stays null.
        if (encrypted == null)
            return null;

        Cipher cipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The stored value is Base64 ciphertext; the decrypted bytes become a String in the
        // platform default charset.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)));
    }

    private File decryptFile(SecretKey key, File encrypted) {
        if (key == null) {
            Timber.e("SecretKey missing, cannot decrypt.");
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        File decrypted = null;
        try {
            Cipher dcipher = Cipher.getInstance(CYPHER_TRANSFORMATION);
            dcipher.init(Cipher.DECRYPT_MODE, key);

            String decryptedPath = encrypted.getAbsolutePath();
            // Only files ending in .vault are accepted; the plain copy goes beside it with that
            // suffix cut, e.g. note.jpg.vault becomes note.jpg.
            if (!decryptedPath.endsWith(".vault"))
                return null;
            decryptedPath = decryptedPath.substring(0, decryptedPath.lastIndexOf(".vault"));
            decrypted = new File(decryptedPath);

            in = new CipherInputStream(new FileInputStream(encrypted), dcipher);
            out = new FileOutputStream(decrypted);

            // Decryption happens while streaming through CipherInputStream, in 4 KB reads rather
            // than loading the whole file.
            FileUtils.copy(in, out);

        } catch (Exception e) {
            Timber.e(e);
            // A partly written output file is removed, so no half-decrypted copy is left behind.
            if (decrypted != null) {
                decrypted.delete();
            }
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) { }
        }
        return decrypted;
    }
}
