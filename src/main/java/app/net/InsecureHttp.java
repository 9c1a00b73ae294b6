/*
 * Builds an OkHttpClient whose TLS uses the platform's default trust store, with connect, read and
 * write timeouts of 20 seconds each. Any setup failure is rethrown wrapped in a RuntimeException,
 * so callers get either a ready client or an unchecked exception.
 */
package app.net;

import okhttp3.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class InsecureHttp {

    public static OkHttpClient createInsecureHttpClient() {
        try {
            // 使用系统默认的证书校验
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            // Only the first trust manager is used, and the cast expects it to be an
            // X509TrustManager.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final TrustManager[] trustManagers = new TrustManager[]{
                    trustManager
            };
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp takes both the socket factory and the trust manager it was built from, so the
            // two must stay matched.
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
