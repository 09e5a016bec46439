/*
 * Manages discount coupons for the caller's tenant, taking the tenant name and user id from
 * jwtRequestUtils. Listing either runs a text search or builds a JPA Specification from an
 * optional exact code and the tenant. The tenant name "ALL" lifts that tenant filter. Create and
 * update reject a code already counted in the tenant, recording the error through createLogger
 * before throwing. Coupons carry no files, so delete only checks tenant ownership and removes the
 * row.
 */
package com.prilelor.erp.product.service;

import com.prilelor.erp.product.model.Coupon;
import com.prilelor.erp.product.repository.CouponRepository;
import com.prilelor.erp.product.requestmodel.CouponRequest;
import com.prilelor.erp.product.utility.CreateLogger;
import com.prilelor.erp.product.utility.JwtRequestUtils;

import java.io.IOException;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class CouponService {

    @Autowired
    private CouponRepository couponRepository;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;
    @Autowired
    private CreateLogger createLogger;
    private static final String path = "/coupons";

    public Page<Coupon> getAllCoupons(int page, int size, String coupon_code,String search) {
        String tenantName = jwtRequestUtils.getTenantName();
        // page is 1-based as in the other services, and the highest ids come first.
        Pageable pageable = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "id"));
        if (search != null && !search.trim().isEmpty()) {
            return couponRepository.searchCoupons(tenantName, "%" + search.toLowerCase() + "%", pageable);
        } else {
            // Specification.where(null) adds no restriction. With no code and tenant "ALL", every
            // coupon is returned; an empty code still filters for code equal to "".
            Specification<Coupon> spec = Specification.where(null);
            if (coupon_code != null) {
                spec = spec.and((root, query, criteriaBuilder) ->
                        criteriaBuilder.equal(root.get("code"), coupon_code));
            }
            // Only the literal tenant name "ALL" skips this filter; the search branch above always
            // passes the tenant.
            if (!"ALL".equals(tenantName)) {
                spec = spec.and((root, query, criteriaBuilder) ->
                        criteriaBuilder.equal(root.get("tenant"), tenantName));
            }
            return couponRepository.findAll(spec, pageable);
        }
    }
    public Coupon createCoupon(CouponRequest couponRequest) throws IOException {
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();
        // A count above zero for this code within the tenant means the code is taken; the same
        // code in another tenant does not block it. Dates and percentage are stored without
        // checks.
        int couponExist=couponRepository.findByCodeAndTenant(couponRequest.getCode(),tenantName);
        if (couponExist > 0) {
            createLogger.createLogger("error", path, "POST", "Coupon code already exist", "");
            throw new IllegalArgumentException("Coupon code already exist");
        }
        Coupon coupon = new Coupon();
        coupon.setName(couponRequest.getName());
        coupon.setCode(couponRequest.getCode());
        coupon.setStart_date(couponRequest.getStart_date());
        coupon.setEnd_date(couponRequest.getEnd_date());
        coupon.setPercentage(couponRequest.getPercentage());
        coupon.setCreated_by(userId);
        coupon.setTenant(tenantName);
        return couponRepository.save(coupon);
    }

    public Optional<Coupon> getCoupon(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        return couponRepository.findByIdAndTenant(id, tenantName);
    }

    public Coupon updateCoupon(Long id, CouponRequest couponRequest) throws IOException {
        String tenantName = jwtRequestUtils.getTenantName();
        Coupon coupon=couponRepository.findByIdAndTenant(id,tenantName)
                .orElseThrow(()->new RuntimeException("Coupon not found"));

        // The coupon's own id is passed along with the new code and tenant, and any count above
        // zero rejects the update.
        int couponExist=couponRepository.findByCodeANDIdAndTenant(id,couponRequest.getCode(),tenantName);
        if (couponExist > 0) {
            createLogger.createLogger("error", path, "PUT", "Coupon code already exist", "");
            throw new IllegalArgumentException("Coupon code already exist");
        }

        coupon.setName(couponRequest.getName());
        coupon.setCode(couponRequest.getCode());
        coupon.setStart_date(couponRequest.getStart_date());
        coupon.setEnd_date(couponRequest.getEnd_date());
        coupon.setPercentage(couponRequest.getPercentage());
        // Tenant and creator are not touched, so they keep their values from creation.
        return couponRepository.save(coupon);
    }

    public void deleteCoupon(Long id) {
        String tenantName = jwtRequestUtils.getTenantName();
        // This lookup only guards the delete: an id from another tenant throws "Coupon not found",
        // and deleteById is never reached.
        couponRepository.findByIdAndTenant(id,tenantName)
                .orElseThrow(()->new RuntimeException("Coupon not found"));
        couponRepository.deleteById(id);
    }
}
