package com.prilelor.erp.product.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Reads the claims of the sign-in service's JWT from its payload. The signature is checked by the
 * permission service every request's token is forwarded to, not here.
 */
@Component
public class JwtUtils {

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * The Authorization value without its "Bearer " prefix, or null when the header is absent.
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

    /**
     * Null when the token is missing, malformed or lacks the claim.
     */
    private String getClaim(String token, String claim) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JsonNode payload = objectMapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            JsonNode value = payload.get(claim);
            return value == null || value.isNull() ? null : value.asText();
        } catch (Exception e) {
            return null;
        }
    }
}
