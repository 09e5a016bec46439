/*
 * Decides whether the calling user holds a named permission by asking a remote permission service.
 * hasPermission takes the user id from the request token and appends it to the configured URL. It
 * forwards the caller's Authorization header, then searches the permissions listed under each role
 * in the response's data array. An HTTP error status yields false rather than an exception.
 */
package com.prilelor.erp.reports.utility;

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

        // The id is appended directly, so the configured base must end where the id belongs, e.g.
        // ".../permissions/" plus "42" gives ".../permissions/42".
        String permissionUrl = permissionApiUrl + userId;

        HttpHeaders authHeader = jwtRequestUtils.getAuthorizationHeaders();

        HttpEntity<Void> entity = new HttpEntity<>(authHeader);
        ResponseEntity<Map> permissionApiResponse;
        try {
            permissionApiResponse = restTemplate.exchange(
                    permissionUrl,
                    HttpMethod.GET,
                    entity,
                    Map.class
            );
        } catch (HttpStatusCodeException e) {
            // Error statuses raised by RestTemplate count as denial. Other failures, such as
            // connection errors, still propagate.
            return false;
        }

        // Only a 200 status is accepted; any other status returned without an exception, such as
        // 204, falls through to false.
        if (permissionApiResponse.getStatusCode() == HttpStatus.OK) {
            Map<String, Object> responseBody = (Map<String, Object>) permissionApiResponse.getBody();
            // The data field is read as a list of role maps. For example, roles with permissions
            // [a,b] and [b,c], plus one role without a permissions key, yield [a,b,c].
            List<Map<String, Object>> rolesList = (List<Map<String, Object>>) responseBody.get("data");

            // Collect the distinct permissions of all roles
            List<String> userPermissions = rolesList.stream()
                    .filter(role -> role.containsKey("permissions"))
                    .flatMap(role -> ((List<String>) role.get("permissions")).stream())
                    .distinct()
                    .collect(Collectors.toList());

            // The match is exact, case-sensitive string equality against the merged list.
            return userPermissions.contains(requiredPermission);
        }
        return false;
    }


}
