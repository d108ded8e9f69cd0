package panama.android.notes.support;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

public class CryptoPicassoDownloader implements Downloader{

	@Override
	public Response load(Uri uri, int networkPolicy) throws IOException {
		Response response = null;
		InputStream input = null;
		try {
			File file = new File(uri.toString().substring("http://".length()));

			input = new FileInputStream(file);
			CipherInputStream ci = CryptoUtils.getCipherInputStream(input);
			response = new Response(ci, false, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the file cannot be opened or decrypted; the error is only printed.
		return response;
	}

	@Override
	public void shutdown() {

	}

}
