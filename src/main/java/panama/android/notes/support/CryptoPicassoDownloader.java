/*
 * Serves Picasso image requests from local encrypted files. The request URL is mapped back to a
 * file path, the file is read through the decrypting stream from CryptoUtils, and the plaintext
 * becomes a synthetic 200 OK response. Failures close the file and reach Picasso as an
 * IOException.
 */
package panama.android.notes.support;

import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherInputStream;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

public class CryptoPicassoDownloader implements Downloader{

	@Override
	public Response load(Request request) throws IOException {
		Response response = null;
		InputStream input = null;
		try {
			// okhttp reads "http:///path" with the first path segment as the host
			File file = new File("/" + request.url().host() + request.url().uri().getPath());

			input = new FileInputStream(file);
			CipherInputStream ci = CryptoUtils.getCipherInputStream(input);
			// Length -1 marks the body size as unknown, since the decrypted size is not known in
			// advance.
			response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
					.body(ResponseBody.create(null, -1, Okio.buffer(Okio.source(ci)))).build();
		} catch (Exception e) {
			e.printStackTrace();
			// The file stays closed and Picasso is told why the image failed.
			if (input != null) input.close();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		return response;
	}

	/**
	 * Nothing is held between requests, so there is nothing to release.
	 */
	@Override
	public void shutdown() {

	}

}
