/*
 * Builds https sockets for an httpclient SSLSocketFactory from a caller-supplied SSLContext.
 * Layered sockets are checked with the inherited hostname verifier before they are returned.
 * Unconnected sockets come straight from the context.
 */
package com.gardebex.prtripsland_android.web;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * An https socket factory whose sockets come from the given SSLContext. The KeyStore
 * constructor is the one both the platform's and httpclient's SSLSocketFactory have.
 */
public class SocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext;

    public SocketFactory(SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The cast picks the KeyStore overload. The sockets made below come from sslContext, not
        // from this call.
        super((KeyStore) null);
        this.sslContext = sslContext;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // On a name mismatch verify throws, so the layered socket is never returned for the wrong
        // host.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
