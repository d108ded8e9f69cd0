// Plain stand-in for the app maker's notification web service, which cannot be reached: it reaches no
// server at all. post() fails the way a request to a server that is not there fails, with an
// IOException, so the callers' own error paths run.
package panama.android.notes.support;

import java.io.IOException;

public class WebServiceSupport {

    /** Would post to the given path of the web service and return the HTTP status; always throws. */
    public static int post(String relativeUrl) throws IOException {
        throw new IOException("no server for " + relativeUrl);
    }
}
