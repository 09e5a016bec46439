/*
 * Reads the token from the current request's Authorization header and extracts the tenant name or
 * user id through JwtUtils. Both getters throw a RuntimeException when the claim is null or empty,
 * so callers such as PermissionHelper get a non-empty value.
 */
package com.prilelor.erp.sales.utility;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

@Component
public class JwtRequestUtils {

    private final JwtUtils jwtUtils;

    /**
     * Spring injects a proxy here, so each call reads the header of whichever request is in
     * progress.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    public JwtRequestUtils(JwtUtils jwtUtils) {
        this.jwtUtils = jwtUtils;
    }

    /**
     * The header value is copied unchanged, so the same token string reaches JwtUtils and any
     * request that forwards these headers.
     */
    public HttpHeaders getAuthorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        return headers;
    }

    public String getTenantName() {
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers); 
        String tenantName = jwtUtils.getTenantName(token);

        if (tenantName == null || tenantName.isEmpty()) {
            throw new RuntimeException("Tenant name is missing in the token.");
        }
        return tenantName;
    }

    public String getUserId() {
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers); 
        String userId = jwtUtils.getUserId(token); 

        if (userId == null || userId.isEmpty()) {
            throw new RuntimeException("User ID is missing in the token.");
        }

        return userId;
    }
}
