// Stand-in for Amazon S3 (path-style: /s3/{bucket}/{key}, key may hold slashes); not part of the ERP.
// Objects are kept in memory for the life of the process.
package com.prilelor.erp.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriUtils;

import jakarta.servlet.http.HttpServletRequest;

@RestController
public class S3Controller {

    private record StoredObject(byte[] bytes, String contentType) {
    }

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    @PutMapping("/s3/{bucket}/**")
    public ResponseEntity<Void> put(HttpServletRequest request, @RequestHeader HttpHeaders headers) throws Exception {
        byte[] body = request.getInputStream().readAllBytes();
        String encoding = headers.getFirst(HttpHeaders.CONTENT_ENCODING);
        // Chunk signatures are cut off without being checked, unlike S3, which verifies each one
        // against the request's signing key.
        if ((encoding != null && encoding.contains("aws-chunked")) || headers.containsKey("x-amz-decoded-content-length")) {
            body = dechunk(body);
        }
        // No bucket or signature check is made, unlike S3, which refuses unsigned requests and
        // answers NoSuchBucket for an unknown bucket.
        objects.put(key(request), new StoredObject(body, headers.getFirst(HttpHeaders.CONTENT_TYPE)));
        return ResponseEntity.ok().eTag(DigestUtils.md5DigestAsHex(body)).build();
    }

    @GetMapping("/s3/{bucket}/**")
    public ResponseEntity<byte[]> get(HttpServletRequest request) {
        StoredObject o = objects.get(key(request));
        if (o == null) {
            // The 404 has an empty body, unlike S3, which sends an XML error with code NoSuchKey.
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().eTag(DigestUtils.md5DigestAsHex(o.bytes()))
                .contentType(MediaType.parseMediaType(o.contentType() != null ? o.contentType() : "application/octet-stream"))
                .body(o.bytes());
    }

    @DeleteMapping("/s3/{bucket}/**")
    public ResponseEntity<Void> delete(HttpServletRequest request) {
        objects.remove(key(request));
        return ResponseEntity.noContent().build();
    }

    /** "bucket/key" from the request path, percent-decoded. */
    private static String key(HttpServletRequest request) {
        String path = request.getRequestURI().substring(request.getContextPath().length() + "/s3/".length());
        return UriUtils.decode(path, StandardCharsets.UTF_8);
    }

    /** Strips aws-chunked framing: "hex-size[;chunk-signature=...]\r\n data \r\n" ... "0..." then trailers. */
    private static byte[] dechunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = pos;
            while (in[eol] != '\r' || in[eol + 1] != '\n') {
                eol++;
            }
            int size = Integer.parseInt(new String(in, pos, eol - pos, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
    }
}
