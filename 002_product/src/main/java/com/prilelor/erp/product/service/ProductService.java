/*
 * Serves product listing, lookup, creation and update for the tenant in the request token. Create
 * and update share applyRequest to copy the request and resolve brand, category and tax in that
 * tenant. They also share validateImages, which rejects non-JPEG/PNG uploads before anything is
 * written. saveImages then stores each non-empty upload through S3Service or saveImage and saves
 * an Image row holding the returned URL or path, which updateProduct later uses to delete the
 * stored file.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Image;
import com.prilelor.erp.product.model.Product;
import com.prilelor.erp.product.repository.BrandRepository;
import com.prilelor.erp.product.repository.CategoryRepository;
import com.prilelor.erp.product.repository.ImageRepository;
import com.prilelor.erp.product.repository.ProductRepository;
import com.prilelor.erp.product.repository.TaxRepository;
import com.prilelor.erp.product.requestmodel.ProductRequest;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Product CRUD scoped to the tenant read from the request token, with any number of images stored
 * on disk or in S3 according to image.storage.location.
 */
@Service
public class ProductService {
    @Autowired
    private S3Service s3Service;
    @Autowired
    private ProductRepository productRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private CategoryRepository categoryRepository;
    @Autowired
    private TaxRepository taxRepository;
    @Autowired
    private ImageRepository imageRepository;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;
    @Value("${image.upload.dir}")
    private String imageUploadDir;
    /**
     * Chooses the store both for writing new images and for deleting replaced ones, compared with
     * "aws" ignoring case.
     */
    @Value("${image.storage.location}")
    private String imageStorageLocation;
    @Autowired
    private CreateLogger createLogger;
    private static final String path = "/products";

    /**
     * Unlike the other methods, the tenant comes from the caller, not from the token.
     */
    public Integer getProductsCount(String tenant_name) {
        return productRepository.findCountByTenant(tenant_name);
    }

    /**
     * page is 1-based and results are newest id first. A non-blank search takes precedence over the
     * other filters; otherwise each given filter narrows the list, product_id to that exact id.
     */
    public Page<Product> getAllProducts(int page, int size, String name, Integer productId, Integer brandId,
                                        Integer categoryId, String search) {
        String tenantName = jwtRequestUtils.getTenantName();
        // page is 1-based: page 2 with size 10 becomes PageRequest page 1, rows 11 to 20.
        Pageable pageable = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "id"));
        if (search != null && !search.trim().isEmpty()) {
            // The term is lowercased and wrapped in % wildcards, so "Para" becomes "%para%"; the
            // name, id, brand and category filters are ignored on this path.
            return productRepository.searchProducts(tenantName, "%" + search.toLowerCase() + "%", pageable);
        }
        // Starts with no restriction and ANDs on each given filter below, so with none given the
        // whole tenant's list is returned.
        Specification<Product> spec = Specification.where(null);
        if (name != null && !name.trim().isEmpty()) {
            spec = spec.and((root, query, cb) -> cb.like(cb.lower(root.get("name")), "%" + name.toLowerCase() + "%"));
        }
        if (productId != null) {
            // The Integer ids are widened to long to match the Long id attributes.
            spec = spec.and((root, query, cb) -> cb.equal(root.get("id"), productId.longValue()));
        }
        if (brandId != null) {
            spec = spec.and((root, query, cb) -> cb.equal(root.get("brand").get("id"), brandId.longValue()));
        }
        if (categoryId != null) {
            spec = spec.and((root, query, cb) -> cb.equal(root.get("category").get("id"), categoryId.longValue()));
        }
        // The tenant "ALL" skips the tenant filter, as in ProductRepository's queries.
        if (!"ALL".equals(tenantName)) {
            spec = spec.and((root, query, cb) -> cb.equal(root.get("tenant"), tenantName));
        }
        return productRepository.findAll(spec, pageable);
    }

    @Transactional
    public Product createProductWithImages(ProductRequest productRequest, List<MultipartFile> productImages) throws IOException {
        // A null or empty name is refused before images are validated; a name made only of spaces
        // passes.
        if (productRequest.getName() == null || productRequest.getName().isEmpty()) {
            createLogger.createLogger("error", path, "POST", "Product name is required", "");
            throw new IllegalArgumentException("Product name is required");
        }
        validateImages(productImages, "POST");
        String tenantName = jwtRequestUtils.getTenantName();
        Product product = new Product();
        applyRequest(product, productRequest, tenantName);
        product.setCreated_by(jwtRequestUtils.getUserId());
        product.setTenant(tenantName);
        // The product is saved first so it has its generated id before Image rows reference it.
        product = productRepository.save(product);
        // Runs in the same transaction, so a RuntimeException while saving images rolls back the
        // product row too.
        saveImages(product, productImages, tenantName);
        return product;
    }

    public Optional<Product> getProduct(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return productRepository.findByIdAndTenant(id, tenantName);
    }

    /**
     * Sent images replace all current ones; without images the current ones stay.
     */
    @Transactional
    public Product updateProduct(Long id, ProductRequest productRequest, List<MultipartFile> productImages) throws IOException {
        String tenantName = jwtRequestUtils.getTenantName();
        // A product of another tenant is reported as not found.
        Product product = productRepository.findByIdAndTenant(id, tenantName)
                .orElseThrow(() -> new RuntimeException("Product not found"));
        // Validation comes before any old image is deleted, so a rejected upload leaves the
        // current images untouched.
        validateImages(productImages, "PUT");
        applyRequest(product, productRequest, tenantName);
        // A list holding only null or empty files counts as no images and keeps the current ones.
        if (productImages != null && productImages.stream().anyMatch(image -> image != null && !image.isEmpty())) {
            for (Image old : product.getImages()) {
                if ("aws".equalsIgnoreCase(imageStorageLocation)) {
                    // For S3 the stored URL is passed back to S3Service, which takes its last path
                    // segment as the key.
                    s3Service.deleteFileFroms3bucket(old.getImage());
                } else {
                    File oldFile = new File(old.getImage());
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                }
            }
            // The rows are removed in the database and the in-memory list is cleared, so
            // saveImages appends only the new images to the collection.
            imageRepository.deleteByProduct(product);
            product.getImages().clear();
            saveImages(product, productImages, tenantName);
        }
        return productRepository.save(product);
    }

    /**
     * Scalar fields are overwritten; brand, category and tax are looked up in the caller's tenant
     * when their id is given, and kept otherwise.
     */
    private void applyRequest(Product product, ProductRequest request, String tenantName) {
        product.setCode(request.getCode());
        product.setName(request.getName());
        product.setDescription(request.getDescription());
        product.setForm(request.getForm());
        product.setDosage(request.getDosage());
        product.setUnit_of_measurement(request.getUnit_of_measurement());
        product.setQuantity(request.getQuantity());
        product.setPurchase_price(request.getPurchase_price());
        product.setSelling_price(request.getSelling_price());
        product.setMrp(request.getMrp());
        product.setMin_stock(request.getMin_stock());
        product.setHsn_code(request.getHsn_code());
        product.setRemarks(request.getRemarks());
        // A brand id from another tenant throws "Brand not found", as do the category and tax
        // lookups below.
        if (request.getBrand_id() != null) {
            product.setBrand(brandRepository.findByIdAndTenant(request.getBrand_id(), tenantName)
                    .orElseThrow(() -> new RuntimeException("Brand not found")));
        }
        if (request.getCategory_id() != null) {
            product.setCategory(categoryRepository.findByIdAndTenant(request.getCategory_id(), tenantName)
                    .orElseThrow(() -> new RuntimeException("Category not found")));
        }
        if (request.getTax_id() != null) {
            product.setTax(taxRepository.findByIdAndTenant(request.getTax_id(), tenantName)
                    .orElseThrow(() -> new RuntimeException("Tax not found")));
        }
    }

    /**
     * Every image is checked before anything is stored, so one rejected upload stores nothing.
     */
    private void validateImages(List<MultipartFile> productImages, String method) {
        if (productImages == null) {
            return;
        }
        for (MultipartFile image : productImages) {
            // Null and empty entries pass here and are skipped later by saveImages.
            if (image != null && !image.isEmpty() && !isValidImage(image.getContentType())) {
                createLogger.createLogger("error", path, method, "Invalid image format. Only JPEG, PNG are allowed.", "");
                throw new IllegalArgumentException("Invalid image format. Only JPEG, PNG are allowed.");
            }
        }
    }

    private void saveImages(Product product, List<MultipartFile> productImages, String tenantName) throws IOException {
        if (productImages == null) {
            return;
        }
        for (MultipartFile file : productImages) {
            if (file == null || file.isEmpty()) {
                continue;
            }
            Image image = new Image();
            image.setProduct(product);
            // Any location other than "aws" saves locally.
            image.setImage("aws".equalsIgnoreCase(imageStorageLocation) ? s3Service.uploadFile(file, tenantName) : saveImage(file));
            // The saved row, with its id, is added to the product's list so the returned product
            // shows its images.
            product.getImages().add(imageRepository.save(image));
        }
    }

    private String saveImage(MultipartFile image) throws IOException {
        String originalFilename = image.getOriginalFilename();
        // Keep only the file name so the upload cannot leave the upload directory
        if (originalFilename != null) {
            // For example "../../photo.png" becomes "photo.png".
            originalFilename = new File(originalFilename).getName();
        }
        // The random UUID prefix keeps two uploads with the same name from overwriting each other;
        // a null name yields the text "null" after the underscore.
        String uniqueFilename = UUID.randomUUID().toString() + "_" + originalFilename;
        Path imagePath = Paths.get(imageUploadDir, uniqueFilename);
        // Creates the upload directory on first use; a directory that already exists is not an
        // error.
        Files.createDirectories(imagePath.getParent());
        Files.write(imagePath, image.getBytes());
        // The stored string is this path, which updateProduct later opens as a File to delete it.
        return imagePath.toString();
    }

    private boolean isValidImage(String contentType) {
        // Only these exact types match, so "image/jpg" or "IMAGE/PNG" is rejected.
        return contentType != null && (contentType.equals("image/jpeg") || contentType.equals("image/png"));
    }
}
