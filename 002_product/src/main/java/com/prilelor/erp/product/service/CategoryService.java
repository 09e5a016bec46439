/*
 * Manages product categories for the caller's tenant: paged listing with search, creation, update
 * and deletion. A category may reference a parent category of the same tenant and may carry one
 * JPEG or PNG image. The tenant name and user id come from jwtRequestUtils, and id lookups are
 * filtered by that tenant. Images are stored on local disk under imageUploadDir or through
 * s3Service, as imageStorageLocation selects. The stored path or key is what update and delete
 * later use to remove the file. Rejected input is recorded through createLogger before the
 * exception is thrown.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Category;
import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.repository.CategoryRepository;
import com.prilelor.erp.product.repository.ProductRepository;
import com.prilelor.erp.product.requestmodel.CategoryRequest;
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
public class CategoryService {

    @Autowired
    private S3Service s3Service;
    @Autowired
    private CategoryRepository categoryRepository;
    @Autowired
    private ProductRepository productRepository;
    /**
     * Base directory for local image files, created by saveImage when missing.
     */
    @Value("${image.upload.dir}")
    private String imageUploadDir;
    /**
     * Expected to be "local" or "aws", in any letter case. Create falls back to local disk for
     * other values, but update and delete then leave old files alone.
     */
    @Value("${image.storage.location}")
    private String imageStorageLocation;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;
    @Autowired
    private CreateLogger createLogger;
    /**
     * Resource path given to createLogger for every error this service records.
     */
    private static final String path = "/categories";

    public Page<Category> getAllCategories(int page, int size, String search) {
        String tenantName = jwtRequestUtils.getTenantName();
        // page is 1-based, so page 1 maps to index 0. A page below 1 or a size below 1 makes
        // PageRequest.of throw IllegalArgumentException. Results are ordered newest first by
        // created_at.
        Pageable pageable = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "created_at"));
        // Whitespace-only text counts as no search. Other text is lowercased but not trimmed and
        // wrapped in %, so "Shoe" becomes "%shoe%".
        if (search != null && !search.trim().isEmpty()) {
            return categoryRepository.searchCategories(tenantName, "%" + search.toLowerCase() + "%", pageable);
        } else {
            return categoryRepository.findAllByTenant(pageable, tenantName);
        }
    }

    public Optional<Category> getCategory(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return categoryRepository.findByIdAndTenant(id,tenantName);
    }

    public Category createCategory(CategoryRequest categoryRequest, MultipartFile categoryImage) throws IOException {
        // Only null or empty names are refused; unlike the brand service, this rejection is also
        // logged.
        if (categoryRequest.getName() == null || categoryRequest.getName().isEmpty()) {
            createLogger.createLogger("error", path, "POST", "Category name is required", "");
            throw new IllegalArgumentException("Category name is required");
        }
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();
        Category category = new Category();
        category.setName(categoryRequest.getName());
        category.setDescription(categoryRequest.getDescription());
        // The parent must exist within the same tenant. An unknown id, or one from another tenant,
        // aborts creation with "Parent Category not found" before any image is written.
        if (categoryRequest.getParent_id() != null) {
            Category parentCategory = categoryRepository.findByIdAndTenant(categoryRequest.getParent_id(), tenantName)
                    .orElseThrow(() -> new RuntimeException("Parent Category not found"));
            category.setParent_id(parentCategory);
        }
        // Validate and save the image if provided
        if (categoryImage != null && !categoryImage.isEmpty()) {
            String contentType = categoryImage.getContentType();
            // Matching is exact on the client-declared content type, so "image/jpg" fails.
            if (!isValidImage(contentType)) {
                createLogger.createLogger("error", path, "POST", "Invalid image format. Only JPEG, PNG are allowed.", "");
                throw new IllegalArgumentException("Invalid image format. Only JPEG, PNG are allowed.");
            }
            String imagePath = null;
            if ("local".equalsIgnoreCase(imageStorageLocation)) {
                // Save the image locally
                imagePath = saveImage(categoryImage);
            } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                // Save the image to S3
                imagePath = s3Service.uploadFile(categoryImage,tenantName);
            } else {
                // Default to local storage if the configuration is invalid
                imagePath = saveImage(categoryImage);
            }
            // Holds the full local path from saveImage, or the value uploadFile returned for S3.
            category.setImage(imagePath);
        }
        // Creator and tenant come from the token, never from the request body.
        category.setCreated_by(userId);
        category.setTenant(tenantName);
        return categoryRepository.save(category);
    }

    /**
     * categoryImage is untyped, so three cases differ. A non-empty MultipartFile replaces the
     * image, an object whose toString is "" clears it, and null or an empty file keeps it. Name
     * and description are overwritten unconditionally, null included.
     */
    public Category updateCategory(Long id, CategoryRequest categoryRequest, Object categoryImage) throws IOException {
        String tenantName = jwtRequestUtils.getTenantName();
        Category category=categoryRepository.findByIdAndTenant(id,tenantName)
                .orElseThrow(()->new RuntimeException("Category not found"));

        category.setName(categoryRequest.getName());
        category.setDescription(categoryRequest.getDescription());
        // A null parent_id keeps the current parent, so this method can set or change a parent but
        // cannot remove one.
        if (categoryRequest.getParent_id()!=null) {
            Category parentCategory = categoryRepository.findByIdAndTenant(categoryRequest.getParent_id(), tenantName)
                    .orElseThrow(() -> new RuntimeException("Parent Category not found"));
            category.setParent_id(parentCategory);
        }
        if (categoryImage instanceof MultipartFile) {
            MultipartFile image = (MultipartFile) categoryImage;
            if (image != null && !image.isEmpty()) {
                String contentType = image.getContentType();
                if (!isValidImage(contentType)) {
                    createLogger.createLogger("error", path, "PUT", "Invalid image format. Only JPEG, PNG are allowed.", "");
                    throw new IllegalArgumentException("Invalid image format. Only JPEG, PNG are allowed.");
                }
                // Delete the old image file if it exists
                String imagePath=null;
                // The previous image is deleted before the new one is saved. With any other
                // storage setting the old file stays on disk.
                if ("local".equalsIgnoreCase(imageStorageLocation)) {
                    if (category.getImage() != null) {
                        String oldImage = category.getImage();
                        // The stored image value is used directly as a file path, matching what
                        // saveImage returns.
                        File oldFile = new File(oldImage);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    imagePath = saveImage(image);
                } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                    if (category.getImage() != null) {
                        // Delete the old image from S3 if it exists
                        s3Service.deleteFileFroms3bucket(category.getImage());
                    }
                    imagePath = s3Service.uploadFile(image,tenantName);
                } else {
                    // Default to local storage if the configuration is invalid
                    imagePath = saveImage(image);
                }
                // Save the new image
                category.setImage(imagePath);
            }
        } else if (categoryImage == null || Objects.equals(categoryImage.toString(), "")) {
            // Only the empty string clears the image; null keeps it. Under an unrecognised storage
            // setting the field is set to null without any file being removed.
            if (categoryImage != null && Objects.equals(categoryImage.toString(), "")) {
                if ("local".equalsIgnoreCase(imageStorageLocation)) {
                    if (category.getImage() != null) {
                        String oldImage = category.getImage();
                        File oldFile = new File(oldImage);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                    if (category.getImage() != null) {
                        // Delete the old image from S3 if it exists
                        s3Service.deleteFileFroms3bucket(category.getImage());
                    }
                }
                category.setImage(null);
            }
        }
        return categoryRepository.save(category);
    }


    /**
     * The tenant-scoped lookup throws "Category not found" for ids of other tenants before
     * products are consulted. Deletion is refused while findProductsByCategoryId returns any
     * product.
     */
    public void deleteCategory(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        Category category=categoryRepository.findByIdAndTenant(id,tenantName)
                .orElseThrow(()->new RuntimeException("Category not found"));

        List<Product> associatedProducts = productRepository.findProductsByCategoryId(id);
        if (!associatedProducts.isEmpty()) {
            createLogger.createLogger("error", path, "DELETE", "Cannot delete category because it is associated with one or more products", "");
            throw new RuntimeException("Cannot delete category because it is associated with one or more products");
        }

        category = categoryRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Category not found"));

        // Delete the image file if it exists
        if ("local".equalsIgnoreCase(imageStorageLocation)) {
            // With an unrecognised storage setting no file is removed, but the row is still
            // deleted below.
            if (category.getImage() != null) {
                String oldImage = category.getImage();
                File oldFile = new File(oldImage);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
        } else if ("aws".equalsIgnoreCase(imageStorageLocation)) {
            // Delete the old image from S3 if it exists
            if (category.getImage() != null) {
                s3Service.deleteFileFroms3bucket(category.getImage());
            }
        }
        categoryRepository.deleteById(id);
    }
    /**
     * Stores the upload under imageUploadDir and returns its path. The UUID prefix keeps uploads
     * with the same client name apart, e.g. two "banner.png" files get different names. A null
     * client filename yields "<uuid>_null".
     */
    private String saveImage(MultipartFile image) throws IOException {
        // Generate a unique filename
        String originalFilename = image.getOriginalFilename();
        // Keep only the file name so the upload cannot leave the upload directory
        if (originalFilename != null) {
            // For example "../../x/banner.png" is reduced to "banner.png".
            originalFilename = new File(originalFilename).getName();
        }
        String uniqueFilename = UUID.randomUUID().toString() + "_" + originalFilename;
        Path imagePath = Paths.get(imageUploadDir, uniqueFilename);
        // Creates the directory chain if needed; an existing directory is not an error.
        Files.createDirectories(imagePath.getParent());
        // Reads the full upload into memory and replaces any existing file at this path.
        Files.write(imagePath, image.getBytes());
        return imagePath.toString();
    }
    /**
     * Only "image/jpeg" and "image/png" pass; a missing (null) content type is rejected.
     */
    private boolean isValidImage(String contentType) {
        return contentType != null && (contentType.equals("image/jpeg") || contentType.equals("image/png"));
    }
}
