/*
 * Wraps the socket factory of a freshly initialised TLS SSLContext and passes every creation call
 * through to it. It then sets the enabled protocols of each resulting SSL socket to exactly
 * TLSv1.2. Cipher suite queries go straight to the wrapped factory.
 */
package com.intuit.intuitappshelllib.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory whose sockets have TLS 1.2 turned on (older Android versions leave it off).
 */
public class TLSV12SocketFactory extends SSLSocketFactory {
    private static final String[] TLS_V12 = {"TLSv1.2"};
    private final SSLSocketFactory delegate;

    public TLSV12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    /**
     * setEnabledProtocols replaces the whole list, so no other protocol version is enabled on
     * these sockets. Sockets that are not SSL sockets pass through unchanged.
     */
    private Socket enableTLSv12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_V12);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over the existing socket s, and autoClose decides whether
        // closing the TLS socket also closes s.
        return enableTLSv12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSv12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSv12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSv12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSv12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
