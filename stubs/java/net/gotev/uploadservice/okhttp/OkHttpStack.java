// Stand-in for uploadservice-okhttp (net.gotev.uploadservice.okhttp, not served by any registry): only the members this app calls, written from its calls.
package net.gotev.uploadservice.okhttp;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.http.BodyWriter;
import net.gotev.uploadservice.http.HttpConnection;
import net.gotev.uploadservice.http.HttpStack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/** Runs UploadService's requests on an OkHttpClient: the request body is streamed from the upload task. */
public class OkHttpStack implements HttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpConnection createNewConnection(String method, String url) throws IOException {
        return new Connection(client, method, url);
    }

    private static final class Connection implements HttpConnection {
        private final OkHttpClient client;
        private final String method;
        private final Request.Builder request;
        private MediaType contentType;
        private long bodyLength = -1;
        private Response response;

        Connection(OkHttpClient client, String method, String url) {
            this.client = client;
            this.method = method.toUpperCase();
            this.request = new Request.Builder().url(url);
        }

        @Override
        public HttpConnection setHeaders(List<NameValue> requestHeaders) {
            for (NameValue header : requestHeaders) {
                request.header(header.getName().trim(), header.getValue().trim());
                if ("content-type".equalsIgnoreCase(header.getName().trim())) contentType = MediaType.parse(header.getValue().trim());
            }
            return this;
        }

        @Override
        public HttpConnection setTotalBodyBytes(long totalBodyBytes, boolean isFixedLengthStreamingMode) {
            bodyLength = isFixedLengthStreamingMode ? totalBodyBytes : -1;
            return this;
        }

        @Override
        public ServerResponse getResponse(final RequestBodyDelegate delegate) throws IOException {
            RequestBody body = null;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return contentType;
                    }

                    @Override
                    public long contentLength() {
                        return bodyLength;
                    }

                    @Override
                    public void writeTo(final BufferedSink sink) throws IOException {
                        delegate.onBodyReady(new BodyWriter() {
                            @Override
                            public void write(byte[] bytes) throws IOException {
                                sink.write(bytes);
                            }

                            @Override
                            public void write(byte[] bytes, int lengthToWriteFromStart) throws IOException {
                                sink.write(bytes, 0, lengthToWriteFromStart);
                            }

                            @Override
                            public void flush() throws IOException {
                                sink.flush();
                            }
                        });
                    }
                };
            }
            response = client.newCall(request.method(method, body).build()).execute();
            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            for (String name : response.headers().names()) headers.put(name, response.header(name));
            ResponseBody responseBody = response.body();
            return new ServerResponse(response.code(), responseBody == null ? new byte[0] : responseBody.bytes(), headers);
        }

        @Override
        public void close() {
            if (response != null) response.close();
        }
    }
}
