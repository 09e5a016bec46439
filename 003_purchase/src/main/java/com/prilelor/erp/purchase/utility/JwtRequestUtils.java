/*
 * Reads identity from the current HTTP request. It copies the Authorization header, passes it to
 * JwtUtils to extract the token, then reads the tenant name or user id claim from that token. Both
 * getters throw a RuntimeException when the claim is null or empty.
 */
package com.prilelor.erp.purchase.utility;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

@Component
public class JwtRequestUtils {
  private final JwtUtils jwtUtils;

  @Autowired private HttpServletRequest httpServletRequest;

  public JwtRequestUtils(JwtUtils jwtUtils) {
    this.jwtUtils = jwtUtils;
  }

  /**
   * The header value is copied verbatim, and PermissionHelper forwards these headers on its
   * outbound calls.
   */
  public HttpHeaders getAuthorizationHeaders() {
    HttpHeaders headers = new HttpHeaders();
    headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
    return headers;
  }

  /**
   * Unlike CreateLogger.getTenantName, a missing tenant is fatal here.
   */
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
