package app.calc;

import com.example.simplecalculate.UpdateService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Single shared instance, and the private constructor blocks any other.
 */
public final class UpdateHostnameVerifier implements HostnameVerifier {
    public static final UpdateHostnameVerifier INSTANCE = new UpdateHostnameVerifier();

    private UpdateHostnameVerifier() {
    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        // The return value of verifyHostname is discarded. The answer is always whatever the
        // platform default verifier returns.
        UpdateService.verifyHostname(hostname, sslSession);
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
