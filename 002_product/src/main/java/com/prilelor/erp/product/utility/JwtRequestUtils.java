package com.prilelor.erp.product.utility;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

@Component
public class JwtRequestUtils {

    private final JwtUtils jwtUtils;

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Value("${allowed.ips}")
    private String allowedIps;

    public JwtRequestUtils(JwtUtils jwtUtils) {
        this.jwtUtils = jwtUtils;
    }

    /**
     * True only when the remote address exactly equals one comma-separated entry and no
     * Authorization header is present. Entries are not trimmed.
     */
    private boolean isRequestFromAllowedIp() {
        String clientIp = httpServletRequest.getRemoteAddr();
        String[] allowedIpArray = allowedIps.split(",");
        String authorizationHeader = httpServletRequest.getHeader("Authorization");

        for (String allowedIp : allowedIpArray) {
            if (clientIp.equals(allowedIp) && (authorizationHeader == null || authorizationHeader.isEmpty())) {
                return true;
            }
        }
        return false;
    }

    public HttpHeaders getAuthorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        return headers;
    }

    public String getTenantName() {
        // If the request is from an allowed IP, return "ALL" without checking the JWT token
        if (isRequestFromAllowedIp()) {
            return "ALL"; // Allow skipping tenant name retrieval for allowed IPs
        }

        // If the request is not from an allowed IP, extract the token from the headers
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);

        // Use the extracted token to get the tenant name
        String tenantName = jwtUtils.getTenantName(token);

        if (tenantName != null && !tenantName.isEmpty()) {
            return tenantName;
        }

        // Outside the IP bypass, a missing tenant name fails the request.
        throw new RuntimeException("Tenant name is missing in the token.");
    }

    /**
     * Has no IP bypass: a user ID is always read from the token.
     */
    public String getUserId() {
        // Extract the token from the headers using the authorization headers
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);

        // Use the extracted token to get the user ID
        String userId = jwtUtils.getUserId(token);

        if (userId != null && !userId.isEmpty()) {
            return userId;
        }

        throw new RuntimeException("User ID is missing in the token.");
    }

}
