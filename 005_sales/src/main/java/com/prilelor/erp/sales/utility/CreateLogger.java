/*
 * Posts a log record for the current request to a remote logging endpoint. createLogger takes the
 * user id and tenant from the JWT in the incoming Authorization header through JwtUtils. It builds
 * a flat payload tagged with service "sales" and sends it with the same Authorization header, so
 * it only works while an HTTP request is in progress.
 */
package com.prilelor.erp.sales.utility;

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

	public HttpHeaders getAuthorizationHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", httpServletRequest.getHeader("Authorization"));
		return headers;
	}

	public String getUserId() {
		HttpHeaders headers = getAuthorizationHeaders();
		String token = jwtUtils.extractTokenFromHeaders(headers);
		String userId = jwtUtils.getUserId(token);

		// A missing or empty user id throws, so createLogger fails before anything is sent.
		if (userId == null || userId.isEmpty()) {
			throw new RuntimeException("User ID is missing in the token.");
		}

		return userId;
	}

	public String getTenantName() {
		HttpHeaders headers = getAuthorizationHeaders();
		String token = jwtUtils.extractTokenFromHeaders(headers);
		String tenantName = jwtUtils.getTenantName(token);

		// Unlike JwtRequestUtils.getTenantName, a missing tenant does not throw here; the log goes
		// out with an empty tenant.
		if (tenantName == null || tenantName.isEmpty()) {
			tenantName = ""; 
		}
		return tenantName;
	}

	public String createLogger(String type, String route, String method, String message, String error_type) {
		String userId = getUserId();
		String tenantName = getTenantName();
		String loggerUrl = loggerApiUrl;
		// Strips one leading slash to form the module name: route "/orders" gives module "orders",
		// and route "/" gives an empty module.
		String module = route.startsWith("/") ? route.substring(1) : route;

		Map<String, Object> payload = new HashMap<>();
		payload.put("type", type);
		payload.put("service", "sales");
		payload.put("module", module);
		payload.put("route", route);
		payload.put("method", method);
		payload.put("user_id", userId);
		payload.put("message", message);
		payload.put("tenant", tenantName);
		payload.put("error_type", error_type);

		HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();

		HttpEntity<Map<String, Object>> entity = new HttpEntity<>(payload, authHeader);

		// Transport failures and error statuses are rethrown as a RuntimeException with the
		// original message; on success the response body is ignored and an empty string returned.
		try {
			restTemplate.exchange(loggerUrl, HttpMethod.POST, entity, Map.class);
			return "";
		} catch (Exception e) {
			throw new RuntimeException("Error sending log: " + e.getMessage());
		}
	}
}
