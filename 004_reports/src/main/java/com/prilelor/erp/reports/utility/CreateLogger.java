/*
 * Sends a log entry for the reports service to a remote logger endpoint, tagged with the caller's
 * user and tenant taken from the current request's Authorization header. createLogger first
 * resolves the user id, which must be present, and then the tenant name, which may fall back to
 * empty. It then posts the entry as a map, forwarding the same Authorization header.
 */
package com.prilelor.erp.reports.utility;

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
     * Copies only the incoming Authorization header, unchanged, into a fresh header set that
     * JwtUtils can read the token from.
     */
    public HttpHeaders getAuthorizationHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
        return headers;
    }

    public String getUserId() {
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);
        String userId = jwtUtils.getUserId(token);

        // A missing user id aborts logging with an exception, so no entry is ever sent without a
        // user.
        if (userId == null || userId.isEmpty()) {
            throw new RuntimeException("User ID is missing in the token.");
        }
        return userId;
    }


    public String getTenantName() {
        HttpHeaders headers = getAuthorizationHeaders();
        String token = jwtUtils.extractTokenFromHeaders(headers);
        String tenantName = jwtUtils.getTenantName(token);

        // Unlike the user id, an absent tenant is tolerated and sent as an empty string.
        if (tenantName == null || tenantName.isEmpty()) {
            return "";
        }
        return tenantName;
    }
    public String createLogger(String type, String route, String method, String message, String error_type) {
        // Get userId
        String userId = getUserId();
        String tenantName = getTenantName();

        // Build endpoint URL
        String loggerUrl = loggerApiUrl  ;
        String module= route;
        // The module is the route minus one leading slash, e.g. "/sales/summary" gives
        // "sales/summary". A route without a leading slash is used unchanged.
        if (route.startsWith("/")) {

            module = route.substring(1);

        }

        // Prepare the payload
        Map<String, Object> payload = new HashMap<>();
        payload.put("type", type);
        payload.put("service", "reports");
        payload.put("module", module);
        payload.put("route", route);
        payload.put("method", method);
        payload.put("user_id", userId);
        payload.put("message", message);
        payload.put("tenant", tenantName);
        payload.put("error_type",error_type);

        // These headers carry the same Authorization value as the incoming request, so the logger
        // call uses the caller's own credentials.
        HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();

        HttpEntity<Map<String, Object>> entity = new HttpEntity<>(payload, authHeader);

        try {
            // The response body is ignored; success means only that no exception was thrown.
            restTemplate.exchange(loggerUrl, HttpMethod.POST, entity, Map.class);

            return "";
        } catch (Exception e) {
            // Any failure is rethrown as a RuntimeException with the original message. With
            // RestTemplate's default handling, that includes 4xx and 5xx replies.
            throw new RuntimeException("Error sending log: " + e.getMessage());
        }
    }

}
