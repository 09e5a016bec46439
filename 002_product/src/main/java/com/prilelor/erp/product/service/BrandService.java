/*
 * Manages brand records for the caller's tenant: paged listing with optional search, creation,
 * update and deletion, each brand with an optional JPEG or PNG image. Every method first reads the
 * tenant name from jwtRequestUtils, and each lookup by id goes through findByIdAndTenant with that
 * name. Images go either to imageUploadDir on local disk or through s3Service, chosen by
 * imageStorageLocation. The returned path or key is stored on the brand, so update and delete can
 * later remove that same file. Rejected input is passed to createLogger and then thrown as an
 * exception.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Brand;
import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.repository.BrandRepository;
import com.prilelor.erp.product.repository.ProductRepository;
import com.prilelor.erp.product.requestmodel.BrandRequest;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class BrandService {
    @Autowired
    private S3Service s3Service;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private ProductRepository productRepository;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;
    /**
     * Base directory for locally stored images; saveImage creates it on first use if it is
     * missing.
     */
    @Value("${image.upload.dir}")
    private String imageUploadDir;
    /**
     * Compared case-insensitively with "local" and "aws". On create, any other value falls back to
     * local disk, while update and delete then skip removing the old image.
     */
    @Value("${image.storage.location}")
    private String imageStorageLocation;
    @Autowired
    private CreateLogger createLogger;
    /**
     * Resource path handed to createLogger with every logged error from this service.
     */
    private static final String path = "/brands";

    public Page<Brand> getAllBrand(int page, int size, String search) {
        // Callers pass a 1-based page, so page 1 becomes index 0. A page of 0 or less, or a size
        // below 1, makes PageRequest.of throw IllegalArgumentException. Newest brands come first
        // by created_at.
        Pageable pageable = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));
        String tenantName = jwtRequestUtils.getTenantName();
        // A null, empty or whitespace-only search lists every brand of the tenant. Otherwise the
        // text is lowercased, not trimmed, and wrapped in %, so "Red" becomes the pattern "%red%"
        // for searchBrands.
        if (search != null && !search.trim().isEmpty()) {
            String keyword = "%" + search.toLowerCase() + "%";
            return brandRepository.searchBrands(tenantName, keyword, pageable);
        } else {
            return brandRepository.findAllByTenant(pageable, tenantName);
        }
    }

    public Brand createBrand(BrandRequest brandRequest,MultipartFile brandImage) throws IOException {
        // Only a null or empty name is rejected, so a name made of spaces passes; the description
        // may be null.
        if (brandRequest.getName() == null || brandRequest.getName().isEmpty()) {
            throw new IllegalArgumentException("Brand name is required");
        }
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();
        Brand brand = new Brand();
        brand.setName(brandRequest.getName());
        brand.setDescription(brandRequest.getDescription());
        // Creator and tenant come from the request token, not from the request body.
        brand.setCreated_by(userId);
        brand.setTenant(tenantName);

        // Validate and save the image if provided
        if (brandImage != null && !brandImage.isEmpty()) {
            String contentType = brandImage.getContentType();
            // The check uses the content type the client declared, matched exactly, so "image/jpg"
            // or "image/PNG" is rejected before anything is stored.
            if (!isValidImage(contentType)) {
                createLogger.createLogger("error", path, "POST","Invalid image format. Only JPEG, PNG are allowed.", "");
                throw new IllegalArgumentException("Invalid image format. Only JPEG, PNG are allowed.");
            }
            String imagePath = null;
            if ("local".equalsIgnoreCase(imageStorageLocation)) {
                // Save the image locally
                imagePath = saveImage(brandImage);
            } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                imagePath = s3Service.uploadFile(brandImage,tenantName);
            } else {
                // Default to local storage if the configuration is invalid
                imagePath = saveImage(brandImage);
            }
            // For local storage this is the full file path from saveImage; for S3 it is whatever
            // uploadFile returns, and later delete calls receive that value unchanged.
            brand.setImage(imagePath);
        }
        return brandRepository.save(brand);
    }

    public Optional<Brand> getBrand(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return brandRepository.findByIdAndTenant(id,tenantName);
    }

    /**
     * brandImage is untyped, so three cases differ. A non-empty MultipartFile replaces the image,
     * an object whose toString is "" clears it, and null or an empty file keeps the current image.
     * Name and description are always overwritten, including with null.
     */
    public Brand updateBrand(Long id, BrandRequest brandRequest, Object brandImage) throws IOException {
        String tenantName = jwtRequestUtils.getTenantName();
        Brand brand=brandRepository.findByIdAndTenant(id,tenantName)
                .orElseThrow(()->new RuntimeException("Brand not found"));

        brand.setName(brandRequest.getName());
        brand.setDescription(brandRequest.getDescription());
        if (brandImage instanceof MultipartFile) {
            MultipartFile image = (MultipartFile) brandImage;
            if (image != null && !image.isEmpty()) {
                String contentType = image.getContentType();
                if (!isValidImage(contentType)) {
                    createLogger.createLogger("error", path, "PUT","Invalid image format. Only JPEG, PNG are allowed.", "");
                    throw new IllegalArgumentException("Invalid image format. Only JPEG, PNG are allowed.");
                }
                // Delete the old image file if it exists
                String imagePath = null;
                // The old image is removed before the new one is stored. Under a storage setting
                // other than local or aws, the old file is left in place.
                if ("local".equalsIgnoreCase(imageStorageLocation)) {
                    if (brand.getImage() != null) {
                        String oldImage = brand.getImage();
                        // The stored image string is itself the file path, exactly as saveImage
                        // returned it.
                        File oldFile = new File(oldImage);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    imagePath = saveImage(image);
                } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                    if (brand.getImage() != null) {
                        // Delete the old image from S3 if it exists
                        s3Service.deleteFileFroms3bucket(brand.getImage());
                    }
                    imagePath = s3Service.uploadFile(image,tenantName);
                } else {
                    // Default to local storage if the configuration is invalid
                    imagePath = saveImage(image);
                }
                brand.setImage(imagePath);
            }
        } else if (brandImage == null || Objects.equals(brandImage.toString(), "")) {
            // Null means keep the image; only the empty string clears it. Under an unrecognised
            // storage setting the field is cleared without deleting any file.
            if (brandImage != null && Objects.equals(brandImage.toString(), "")) {
                if ("local".equalsIgnoreCase(imageStorageLocation)) {
                    if (brand.getImage() != null) {
                        String oldImage = brand.getImage();
                        File oldFile = new File(oldImage);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                    if (brand.getImage() != null) {
                        // Delete the old image from S3 if it exists
                        s3Service.deleteFileFroms3bucket(brand.getImage());
                    }
                }
                brand.setImage(null);
            }
        }
        return brandRepository.save(brand);
    }

    /**
     * The tenant-scoped lookup runs first, so an id from another tenant fails with "Brand not
     * found" before products are checked. Deletion is refused while findProductsByBrandId returns
     * any product.
     */
    public void deleteBrand(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        Brand brand=brandRepository.findByIdAndTenant(id,tenantName)
                .orElseThrow(()->new RuntimeException("Brand not found"));
        List<Product> associatedProducts = productRepository.findProductsByBrandId(id);
        if (!associatedProducts.isEmpty()) {
            createLogger.createLogger("error", path, "DELETE","Cannot delete brand because it is associated with one or more products", "");
            throw new RuntimeException("Cannot delete brand because it is associated with one or more products");
        }
        if ("local".equalsIgnoreCase(imageStorageLocation)) {
            if (brand.getImage() != null) {
                String oldImage=brand.getImage();
                File oldFile = new File(oldImage);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
        } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
            // Delete the old image from S3 if it exists
            if (brand.getImage() != null) {
                s3Service.deleteFileFroms3bucket(brand.getImage());
            }
        }
        brandRepository.deleteById(id);
    }
    /**
     * Writes the upload under imageUploadDir and returns the resulting path. The random UUID
     * prefix keeps two uploads named logo.png from overwriting each other. A null client filename
     * yields "<uuid>_null".
     */
    private String saveImage(MultipartFile image) throws IOException {
        // Generate a unique filename
        String originalFilename = image.getOriginalFilename();
        // Keep only the file name so the upload cannot leave the upload directory
        if (originalFilename != null) {
            // For example "../../x/logo.png" becomes "logo.png".
            originalFilename = new File(originalFilename).getName();
        }
        String uniqueFilename = UUID.randomUUID().toString() + "_" + originalFilename;
        Path imagePath = Paths.get(imageUploadDir, uniqueFilename);
        // Creates imageUploadDir and any missing parents, and does nothing if they already exist.
        Files.createDirectories(imagePath.getParent());
        // Reads the whole upload into memory and overwrites any file already at this path.
        Files.write(imagePath, image.getBytes());
        return imagePath.toString();
    }
    /**
     * Accepts only JPEG and PNG; a null content type, meaning none was sent, is rejected.
     */
    private boolean isValidImage(String contentType) {
        return contentType != null && (contentType.equals("image/jpeg") || contentType.equals("image/png"));
    }
}
