/*
 * Sends one log entry per call to the logging service. createLogger reads the user id and tenant
 * from the current request's token, builds a payload with the service fixed to "product" and the
 * module taken from the route, and posts it with the caller's Authorization header forwarded.
 * getUserId must succeed, so a request whose token lacks a user_id claim fails before anything is
 * sent.
 */
package com.prilelor.erp.product.utility;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class CreateLogger {

    @Autowired
    private RestTemplate restTemplate;

    @Value("${logger.api}")
    private String loggerApiUrl;

    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    @Autowired
    private JwtUtils jwtUtils;

    /**
     * Spring injects a proxy here, so each call reads the headers of the request currently being
     * served.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;

    // Method to extract authorization headers from the incoming request
    public HttpHeaders getAuthorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        return headers;
    }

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

    public String getTenantName() {
        // Extract the token from the headers using the authorization headers
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);

        // Use the extracted token to get the tenant name
        String tenantName = jwtUtils.getTenantName(token);

        if (tenantName != null && !tenantName.isEmpty()) {
            return tenantName;
        }

        // A missing or empty tenant claim yields an empty string rather than an error, unlike the
        // user id.
        return "";
    }

    public String createLogger(String type, String route, String method, String message, String error_type) {

        String userId = getUserId();
        String tenantName = getTenantName();

        String loggerUrl = loggerApiUrl;

        // Strips one leading slash, e.g. "/brand" becomes module "brand"; a route without a slash
        // is used as is.
        String module = route.startsWith("/") ? route.substring(1) : route;

        Map<String, Object> payload = new HashMap<>();
        payload.put("type", type);
        payload.put("service", "product");
        payload.put("module", module);
        payload.put("route", route);
        payload.put("method", method);
        payload.put("user_id", userId);
        payload.put("message", message);
        payload.put("tenant", tenantName);
        payload.put("error_type", error_type);

        HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(payload, authHeader);

        try {
            restTemplate.exchange(loggerUrl, HttpMethod.POST, entity, Map.class);
        } catch (Exception e) {
            // Any failure of the logging call, including an error status, is rethrown as a
            // RuntimeException with only the message, so the caller's operation fails too.
            throw new RuntimeException("Error sending log: " + e.getMessage());
        }

        // The returned empty string carries no information.
        return "";
    }
}
