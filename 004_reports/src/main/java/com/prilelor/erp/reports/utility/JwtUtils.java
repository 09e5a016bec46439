package com.prilelor.erp.reports.utility;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Reads the claims of the login token from its payload. The signature is checked by the permission
 * service, to which every request's token is forwarded, not here.
 */
@Component
public class JwtUtils {

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * The Authorization value without its "Bearer " prefix, or null when there is none.
     */
    public String extractTokenFromHeaders(HttpHeaders headers) {
        String authorization = headers.getFirst(HttpHeaders.AUTHORIZATION);
        if (authorization == null || authorization.isBlank()) {
            return null;
        }
        return authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
    }

    public String getUserId(String token) {
        return getClaim(token, "user_id");
    }

    public String getTenantName(String token) {
        return getClaim(token, "tenant_name");
    }

    private String getClaim(String token, String claim) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            Map<?, ?> payload = objectMapper.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
            Object value = payload.get(claim);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid token payload", e);
        }
    }
}
