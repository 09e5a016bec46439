package com.prilelor.erp.product.service;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;

/**
 * Keeps product, brand and category images in an S3 bucket when image.storage.location is "aws".
 * The stored value is the object's URL; its last path segment is the object key.
 */
@Service
public class S3Service {

    @Value("${aws.s3.endpoint}")
    private String endpoint;
    @Value("${aws.s3.bucket}")
    private String bucket;
    @Value("${aws.s3.region}")
    private String region;
    @Value("${aws.s3.access-key}")
    private String accessKey;
    @Value("${aws.s3.secret-key}")
    private String secretKey;

    private S3Client s3Client;

    @PostConstruct
    void init() {
        // Path-style addressing (endpoint/bucket/key) and a plain, unchunked body, so any
        // S3-compatible endpoint can keep the bytes as sent.
        s3Client = S3Client.builder()
                .endpointOverride(URI.create(endpoint))
                .region(Region.of(region))
                .credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey)))
                .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).chunkedEncodingEnabled(false).build())
                .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                .responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
                .build();
    }

    /**
     * Uploads the file under a unique key prefixed with the tenant and returns its URL.
     */
    public String uploadFile(MultipartFile file, String tenantName) throws IOException {
        String originalFilename = file.getOriginalFilename() == null ? "image" : new File(file.getOriginalFilename()).getName();
        String key = tenantName + "_" + UUID.randomUUID() + "_" + originalFilename;
        s3Client.putObject(b -> b.bucket(bucket).key(key).contentType(file.getContentType()),
                RequestBody.fromBytes(file.getBytes()));
        return s3Client.utilities().getUrl(b -> b.bucket(bucket).key(key)).toString();
    }

    public void deleteFileFroms3bucket(String fileUrl) {
        String key = URLDecoder.decode(fileUrl.substring(fileUrl.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        s3Client.deleteObject(b -> b.bucket(bucket).key(key));
    }
}
