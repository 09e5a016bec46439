/*
 * Reads the current request's Authorization header and extracts the user id or tenant name from
 * its token through JwtUtils. getUserId builds its headers with getAuthorizationHeaders, while
 * getTenantNameFromHeaders works on headers the caller supplies. Both lookups throw a
 * RuntimeException when the extracted value is null or empty.
 */
package com.prilelor.erp.reports.utility;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

@Component
public class JwtRequestUtils {


    private final JwtUtils jwtUtils;

    private final HttpServletRequest httpServletRequest;

    public JwtRequestUtils(JwtUtils jwtUtils, HttpServletRequest httpServletRequest) {
        this.jwtUtils = jwtUtils;
        this.httpServletRequest = httpServletRequest;
    }

    public String getTenantNameFromHeaders(HttpHeaders headers) {
        String token = jwtUtils.extractTokenFromHeaders(headers);
        String tenantName = jwtUtils.getTenantName(token);

        if (tenantName == null || tenantName.isEmpty()) {
            throw new RuntimeException("Tenant name is missing in the token.");
        }

        return tenantName;
    }

    /**
     * Only the Authorization header is copied, so callers that forward these headers pass on
     * nothing else from the original request.
     */
    public HttpHeaders getAuthorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        return headers;
    }

    public String getUserId() {
        // Get headers from the request
        HttpHeaders headers = getAuthorizationHeaders();

        // Extract token from headers
        String token = jwtUtils.extractTokenFromHeaders(headers);

        // Get userId from the token
        String userId = jwtUtils.getUserId(token);
        // An empty id is rejected just like a null one, so callers such as PermissionHelper never
        // build a URL with a blank id.
        if (userId == null || userId.isEmpty()) {
            throw new RuntimeException("User ID is missing in the token.");
        }
        return userId;

    }

}
