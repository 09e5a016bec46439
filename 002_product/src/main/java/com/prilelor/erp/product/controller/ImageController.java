/*
 * Streams a stored file from the configured upload directory for a GET by file name. When the
 * resolved path is not a regular file, it answers 404 with a JSON error body, and otherwise it
 * picks the content type from the file's extension.
 */
package com.prilelor.erp.product.controller;

import com.prilelor.erp.product.document.CommonSwagger;
import com.prilelor.erp.product.utility.ApiResponse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves the images stored under image.upload.dir at the URLs the lists hand out
 * (images.url + "/uploads/<file>").
 */
@RestController
@RequestMapping("/api/images")
public class ImageController {

    /**
     * A relative value here resolves against the process's working directory.
     */
    @Value("${image.upload.dir}")
    private String imageUploadDir;

    @CommonSwagger.GetImageOperation
    @GetMapping("/uploads/{filename}")
    public ResponseEntity<?> getImage(@PathVariable String filename) {
        // Only the file name is used, so the request cannot leave the upload directory.
        Path file = Paths.get(imageUploadDir, new File(filename).getName());
        // Missing paths and directories both fail this check.
        if (!Files.isRegularFile(file)) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND)
                    .body(new ApiResponse<>("error", HttpStatus.NOT_FOUND.value(), "Image not found", null));
        }
        // For example, "scan.png" is sent as image/png, while an unrecognised extension falls back
        // to application/octet-stream.
        return ResponseEntity.ok()
                .contentType(MediaTypeFactory.getMediaType(file.getFileName().toString()).orElse(MediaType.APPLICATION_OCTET_STREAM))
                .body(new FileSystemResource(file));
    }
}
