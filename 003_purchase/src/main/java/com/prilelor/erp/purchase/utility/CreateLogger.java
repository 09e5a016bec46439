/*
 * Sends a log record for the purchase service to a remote logging endpoint. createLogger reads the
 * user id and tenant from the bearer token of the current servlet request. It builds a flat map
 * from the caller's type, route, method, message and error type, then POSTs it with the same
 * Authorization header. Because the injected HttpServletRequest is bound to the current request,
 * these methods must be called while an HTTP request is being handled.
 */
package com.prilelor.erp.purchase.utility;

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

    @Autowired
    private HttpServletRequest httpServletRequest;

    /**
     * Copies the incoming request's Authorization header as is, so JwtUtils can parse the token
     * from it.
     */
    public HttpHeaders getAuthorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        return headers;
    }
    /**
     * A missing or empty user id is an error here, whereas getTenantName below falls back to an
     * empty string.
     */
    public String getUserId() {
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);
        String userId = jwtUtils.getUserId(token);
        if (userId == null || userId.isEmpty()) {
            throw new RuntimeException("User ID is missing in the token.");
        }
        return userId;
    }
    
    public String getTenantName() {
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);
        String tenantName = jwtUtils.getTenantName(token);
        // A token without a tenant is tolerated, and the log is sent with an empty tenant instead
        // of failing.
        if (tenantName == null || tenantName.isEmpty()) {
            return "";
        }
        return tenantName;
    }

    
    public String createLogger(String type, String route, String method, String message, String error_type) {
        // Both lookups run before anything is sent, so a token without a user id aborts the call
        // with no log posted.
        String userId = getUserId();
        String tenantName = getTenantName();
        String loggerUrl = loggerApiUrl;
        // Module is the route with one leading slash dropped, e.g. "/orders/5" gives "orders/5"; a
        // null route throws here.
        String module = route.startsWith("/") ? route.substring(1) : route;
        Map<String, Object> payload = new HashMap<>();
        payload.put("type", type);
        payload.put("service", "purchase");
        payload.put("module", module);
        payload.put("route", route);
        payload.put("method", method);
        payload.put("user_id", userId);
        payload.put("message", message);
        payload.put("tenant", tenantName);
        payload.put("error_type", error_type);

        // Forwards the caller's Authorization header so the logging service sees the same token.
        HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(payload, authHeader);

        try {
            // The response body is read as a Map but not used; any failure, including the 4xx and
            // 5xx statuses RestTemplate raises by default, is rethrown as a RuntimeException
            // carrying only the message.
            restTemplate.exchange(loggerUrl, HttpMethod.POST, entity, Map.class);
        } catch (Exception e) {
            throw new RuntimeException("Error sending log: " + e.getMessage());
        }

        // Returns an empty string whenever the POST succeeds.
        return "";
    }
    
}
