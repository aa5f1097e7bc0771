/*
 * Builds a Volley RequestQueue with a disk cache in the "volley" folder of the app cache and
 * chooses the HTTP stack the network layer uses. When newSsl is set, HTTPS can run on a key store
 * that trusts one certificate read from a raw resource, through createKeyStore, loadCertificate
 * and createSslSocketFactory. In debug builds, or with no resource id, the platform's default TLS
 * setup is used instead. The network and queue are kept on the instance and built only on the
 * first call.
 */
package com.basic.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.basic.config.DebugConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VolleyFactory {

    /**
     * Created on the first newRequestQueue call and returned by every later one.
     */
    private RequestQueue requestQueue;

    private BasicNetwork network;

    private SSLSocketFactory createSslSocketFactory(Context context, int resId) {
        KeyStore keyStore = null;
        try {
            keyStore = createKeyStore(context, resId);//客户端信任的服务器端证书
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            // Key store failures are rethrown unchecked, while the trust manager and context
            // failures below return null.
            throw new IllegalStateException("Unable to build key store from certificate resource", e);
        }
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();//algorithm：算法
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust manager built here accepts only certificate chains that lead to the
            // certificate in this key store.
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean that no client certificate is sent.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Certificate loadCertificate(Context context, int resId) {
        //从raw资源中读取服务器端证书
        InputStream certificateInput = context.getResources().openRawResource(resId);
        Certificate certificate = null;
        try {
            // Parses the raw resource as an X.509 certificate; a parse failure is printed and null
            // is returned.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            certificate = certificateFactory.generateCertificate(certificateInput);//服务器端证书
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return certificate;
    }

    public RequestQueue newRequestQueue(Context context, BaseHttpStack stack, boolean newSsl, int resId) {
        File cacheDir = new File(context.getCacheDir(), "volley");//路径
        // A caller-supplied stack is used as is, and newSsl and resId are then ignored.
        if (stack == null) {
            if (newSsl) {
                // Debug builds and non-positive resource ids use default certificate validation;
                // for example, resId 0 never reads a resource.
                SSLSocketFactory sslFactory = (resId <= 0 || DebugConfig.isDebug())
                        ? createDefaultSslSocketFactory() : createSslSocketFactory(context, resId);
                stack = new HurlStack(null, sslFactory);
            } else {
                stack = new HurlStack();
            }
        }
        // Only the first call builds these, so a different stack or SSL choice on a later call
        // does not change the existing queue.
        if (network == null) {
            network = new BasicNetwork(stack);
        }
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        }
        // Called on every call, including when the queue already exists.
        requestQueue.start();
        return requestQueue;
    }

    private SSLSocketFactory createDefaultSslSocketFactory() {
        try {
            //使用系统默认的证书校验
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null trust managers let the platform's default trust store validate servers.
            sslContext.init(null, null, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return null;
    }


    private static KeyStore createKeyStore(Context context, int resId) throws KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException {
        String keyStoreType = KeyStore.getDefaultType();//返回keystore类型。
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);//其实就是确定了keystore的type
        // Loading with null input creates an empty key store before the single certificate is
        // added.
        keyStore.load(null, null);//初始化一个空的keystore
        // Stored under the alias "ca" as the only trusted entry.
        keyStore.setCertificateEntry("ca", loadCertificate(context, resId));
        return keyStore;
    }
}
