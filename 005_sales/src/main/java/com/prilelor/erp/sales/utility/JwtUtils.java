package com.prilelor.erp.sales.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Reads the claims from a login token's payload. The signature is checked by the permission
 * service that every request's token is forwarded to, not here.
 */
@Component
public class JwtUtils {

    private final ObjectMapper objectMapper = new ObjectMapper();

    public String extractTokenFromHeaders(HttpHeaders headers) {
        String header = headers.getFirst(HttpHeaders.AUTHORIZATION);
        if (header == null) {
            return null;
        }
        return header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
    }

    public String getUserId(String token) {
        return getClaim(token, "user_id");
    }

    public String getTenantName(String token) {
        return getClaim(token, "tenant_name");
    }

    // Null when the token is missing, malformed or lacks the claim.
    private String getClaim(String token, String claim) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JsonNode value = objectMapper.readTree(Base64.getUrlDecoder().decode(parts[1])).get(claim);
            return value == null || value.isNull() ? null : value.asText();
        } catch (Exception e) {
            return null;
        }
    }
}
