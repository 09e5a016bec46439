/*
 * Decides whether the current user holds a named permission by asking a remote user-permission
 * endpoint. hasPermission appends the user id from JwtRequestUtils to the configured URL and
 * forwards the caller's Authorization header. It then reads a "data" list of role maps from the
 * response.
 */
package com.prilelor.erp.sales.utility;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Component
public class PermissionHelper {

	@Autowired
	private RestTemplate restTemplate;

	@Value("${user.permission}")
	private String permissionApiUrl;

	@Autowired
	private JwtRequestUtils jwtRequestUtils;

	@SuppressWarnings("unchecked")
	public boolean hasPermission(String requiredPermission) {
		String userId = jwtRequestUtils.getUserId();
		// This is plain string concatenation: a base of ".../users/" with id 42 gives
		// ".../users/42".
		String permissionUrl = permissionApiUrl + userId;

		HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();

		HttpEntity<Void> entity = new HttpEntity<>(authHeader);
		ResponseEntity<Map> permissionApiResponse;
		try {
			permissionApiResponse = restTemplate.exchange(permissionUrl, HttpMethod.GET, entity, Map.class);
		} catch (HttpStatusCodeException e) {
			return false;
		}

		if (permissionApiResponse.getStatusCode() == HttpStatus.OK) {
			Map<String, Object> responseBody = permissionApiResponse.getBody();
			List<Map<String, Object>> rolesList = (List<Map<String, Object>>) responseBody.get("data");

			// A role named EHRNAdmin grants any requested permission without checking its lists.
			boolean hasEHRNAdmin = rolesList.stream().anyMatch(role -> "EHRNAdmin".equals(role.get("roleName")));
			if (hasEHRNAdmin) {
				return true;
			}

			// The permission lists of all roles that have one are merged, and the check is an
			// exact, case-sensitive string match.
			List<String> userPermissions = rolesList.stream().filter(role -> role.containsKey("permissions"))
					.flatMap(role -> ((List<String>) role.get("permissions")).stream()).distinct()
					.collect(Collectors.toList());

			return userPermissions.contains(requiredPermission);
		} else {
			return false;
		}
	}
}
