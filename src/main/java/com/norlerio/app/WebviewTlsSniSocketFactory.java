/*
 * Wraps sockets from the platform's default SSL factory so that TLS names the real host while TCP
 * goes wherever the URL points. Every plain-socket overload opens a socket and passes it to the
 * layering createSocket. That method takes the host from the connection's Host request property,
 * falling back to the host it was given. It then sets that name as SNI and turns on HTTPS endpoint
 * identification. Each factory is bound to one HttpsURLConnection.
 */
package com.norlerio.app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for a connection whose URL holds the IP that httpdns resolved: the socket goes to that IP,
 * while SNI and the certificate check use the host of the connection's Host request property.
 */
public class WebviewTlsSniSocketFactory extends SSLSocketFactory {
    private final HttpsURLConnection conn;
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public WebviewTlsSniSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        // The Host property must be set on conn before connecting, or SNI and the certificate
        // check fall back to the address in the URL.
        String peerHost = conn.getRequestProperty("Host");
        if (peerHost == null) {
            peerHost = host;
        }
        SSLSocket ssl = (SSLSocket) base.createSocket(plainSocket, peerHost, port, autoClose);
        SSLParameters params = ssl.getSSLParameters();
        params.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
        // With HTTPS identification the handshake itself fails when the certificate does not match
        // peerHost.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(params);
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }
}
