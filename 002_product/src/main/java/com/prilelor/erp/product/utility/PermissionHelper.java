/*
 * Decides whether the current user holds a named permission by asking the permission service.
 * hasPermission appends the user id from the token to the configured URL, forwards the caller's
 * Authorization header, and merges the permissions of every role in the response's data list.
 */
package com.prilelor.erp.product.utility;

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

        String permissionUrl = permissionApiUrl + userId;
        HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();
        HttpEntity<Void> entity = new HttpEntity<>(authHeader);

        ResponseEntity<Map> permissionApiResponse;
        try {
            permissionApiResponse = restTemplate.exchange(permissionUrl, HttpMethod.GET, entity, Map.class);
        } catch (HttpStatusCodeException e) {
            // An error status counts as no permission; other failures, such as a connection error,
            // still propagate.
            return false;
        }

        if (permissionApiResponse.getStatusCode() == HttpStatus.OK) {
            Map<String, Object> responseBody = permissionApiResponse.getBody();
            // The body is expected as {data: [{permissions: [...]}, ...]}; roles without a
            // permissions key are skipped.
            List<Map<String, Object>> rolesList = (List<Map<String, Object>>) responseBody.get("data");

            List<String> userPermissions = rolesList.stream()
                    .filter(role -> role.containsKey("permissions"))
                    .flatMap(role -> ((List<String>) role.get("permissions")).stream())
                    .distinct()
                    .collect(Collectors.toList());

            // Exact, case-sensitive match against the merged list, e.g. roles granting [a, b] and
            // [b, c] give [a, b, c].
            return userPermissions.contains(requiredPermission);
        } else {
            return false;
        }
    }
}
