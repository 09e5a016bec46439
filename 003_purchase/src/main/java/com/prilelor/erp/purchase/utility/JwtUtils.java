package com.prilelor.erp.purchase.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Reads the claims user_id and tenant_name from the login token's payload. The signature is not
 * checked here: the token is forwarded to the permission service, which checks it.
 */
@Component
public class JwtUtils {
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * The Authorization value without its "Bearer " prefix, or null when the header is missing.
     */
    public String extractTokenFromHeaders(HttpHeaders headers) {
        String authorization = headers.getFirst(HttpHeaders.AUTHORIZATION);
        if (authorization == null) {
            return null;
        }
        return authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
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
            JsonNode value = objectMapper.readTree(Base64.getUrlDecoder().decode(parts[1])).get(claim);
            return value == null || value.isNull() ? null : value.asText();
        } catch (Exception e) {
            return null;
        }
    }
}
