/*
 * Shadows LocalServerSocket and LocalSocket so that a client's connect and the server's accept
 * meet in an in-memory pipe, handed over by socket name through the pending map. connect must run
 * before accept, or the accepted socket gets no writing end.
 */
package com.talravik.globaltalk.GUI.shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for local (Unix) sockets, which Robolectric lacks: a client connected to a named server socket reads a pipe
 * whose writing end the accepted socket holds (and closes). Its file descriptor is a blank one: Robolectric's recorder writes nothing.
 */
public final class LocalSocketPipe {
    /**
     * Shared by all shadows: it maps a socket name to a pipe's writing end, put by connect and
     * taken by accept. A second connect under the same name before an accept replaces the first.
     */
    static final Map<String, PipedOutputStream> pending = new ConcurrentHashMap<>();

    @Implements(LocalServerSocket.class)
    public static class Server {
        private String name;

        @Implementation
        protected void __constructor__(String name) {
            this.name = name;
        }

        @Implementation
        protected LocalSocket accept() {
            LocalSocket s = new LocalSocket();
            ((Client) Shadow.extract(s)).out = pending.remove(name);
            return s;
        }

        @Implementation
        protected void close() {}
    }

    @Implements(LocalSocket.class)
    public static class Client {
        PipedInputStream in;
        PipedOutputStream out;
        /**
         * Never opened or written; getFileDescriptor always returns this same blank descriptor.
         */
        private final FileDescriptor fd = new FileDescriptor();

        @Implementation
        protected void connect(LocalSocketAddress address) throws IOException {
            PipedOutputStream o = new PipedOutputStream();
            in = new PipedInputStream(o);
            pending.put(address.getName(), o);
        }

        @Implementation
        protected void setReceiveBufferSize(int size) {}

        @Implementation
        protected void setSendBufferSize(int size) {}

        @Implementation
        protected InputStream getInputStream() {
            return in;
        }

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            return fd;
        }

        @Implementation
        protected void close() throws IOException {
            // Closing the accepted socket closes the writing end, after which the client's reads
            // on the pipe return end of stream once the buffered bytes are used up.
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }
}
