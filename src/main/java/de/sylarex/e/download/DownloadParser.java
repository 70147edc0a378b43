/*
 * Downloads a response body into a caller-supplied output stream. parseResponse hands the response
 * to copyResponseBody, which rejects unsuccessful responses and then copies the body in chunks,
 * reporting progress and honoring cancellation. onRequestSet makes the request ask for
 * octet-stream content.
 */
package de.sylarex.e.download;

import de.sylarex.request.HttpRequest;
import de.sylarex.request.RequestExecutor;
import de.sylarex.request.Response;

import java.io.BufferedInputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class DownloadParser extends RequestExecutor {
    private OutputStream output;

    public DownloadParser(HttpRequest request, OutputStream output) {
        super(request);
        this.output = output;
    }

    @Override
    protected Object parseResponse(Response response) {
        return copyResponseBody(response);
    }

    @SneakyThrows
    protected Long copyResponseBody(Response response) {
        // check if correct response received
        if (!Response.isSuccessful(response)) {
            // A null response is reported with status "0" and an empty message. The checked
            // exception escapes unchecked through SneakyThrows.
            throw new Exception("AndLib DownloadParser invalid response :" +
                        (response != null ? response.getStatusCode() : "0"),
                        new Throwable("message:" + (response != null ? response.getStatusMessage() : "")));
        }
        // readout response body
        final BufferedInputStream input = new BufferedInputStream(response.getBody());
        // read chunk of stream 8kiB
        byte[] buffer = new byte[8192];
        // input stream length
        long contentLength = 0;
        // read number of bytes
        int readBytes;
        long contentRead = 0;
        contentLength = response.getBodyLength();
        // copy all bytes from input stream to output stream until canceled
        while (!isCanceled() && ((readBytes = input.read(buffer)) >= 0)) {
            contentRead += readBytes;
            output.write(buffer, 0, readBytes);
            // Progress is cumulative: if each read fills the buffer, a 20000-byte body reports
            // 8192, 16384 and 20000.
            reportProgress(contentRead, contentLength);
        }
        input.close();
        // The output stream is left open for its owner.
        return contentRead;
    }

    @Override
    protected void onRequestSet() {
        if (request != null) {
            request.setAccept("application/octet-stream");
        }
    }

} // DownloadParser
