/*
 * Decides whether the current user holds a named permission by asking a remote permission service.
 * hasPermission takes the user id from the request token, appends it to the configured base URL,
 * forwards the Authorization header in a GET and scans the returned role list. A role named
 * EHRNAdmin grants everything; otherwise the permission strings of all roles are merged and
 * checked for an exact match.
 */
package com.prilelor.erp.purchase.utility;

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

    public boolean hasPermission(String requiredPermission) {
        String userId = jwtRequestUtils.getUserId();
        // The id is appended with no separator, so the configured base must already end with one,
        // such as a trailing "/".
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
            // Expects data to be a list of role maps, each with a roleName and an optional
            // permissions list of strings.
            List<Map<String, Object>> rolesList = (List<Map<String, Object>>) responseBody.get("data");
            boolean hasEHRNAdmin = rolesList.stream()
                .anyMatch(role -> "EHRNAdmin".equals(role.get("roleName")));
            if (hasEHRNAdmin) {
                return true;
            }
             // Roles without a permissions key are skipped; distinct only drops duplicates and
             // does not change the contains result.
             List<String> userPermissions = rolesList.stream()
                .filter(role -> role.containsKey("permissions"))
                .flatMap(role -> ((List<String>) role.get("permissions")).stream())
                .distinct()
                .collect(Collectors.toList());
            return userPermissions.contains(requiredPermission);
        }

        // Success statuses other than 200, such as 204, also deny.
        return false;
    }
}
