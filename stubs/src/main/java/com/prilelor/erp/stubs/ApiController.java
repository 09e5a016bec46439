// Stand-in for the outside services the ERP calls (sign-in, user permissions, users, logs, EHR); not part of the ERP.
// Every answer is computed from the JSON data file: records are looked up by id in the tenant named by the
// caller's token (its tenant_name claim), and the FHIR path names the tenant itself.
package com.prilelor.erp.stubs;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.databind.ObjectMapper;

@RestController
@SuppressWarnings("unchecked")
public class ApiController {

    private static final Logger log = LoggerFactory.getLogger("stubs.logs");
    private static final byte[] SIGNING_KEY = "stand-in-signing-key".getBytes(StandardCharsets.UTF_8);

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Map<String, Object>> tenants;

    public ApiController(@Value("${stubs.data:}") String dataFile) throws Exception {
        try (InputStream in = dataFile.isBlank() ? new ClassPathResource("stubs-data.json").getInputStream()
                : Files.newInputStream(Path.of(dataFile))) {
            tenants = (Map<String, Map<String, Object>>) json.readValue(in, Map.class).get("tenants");
        }
    }

    /** Sign-in stand-in: an HS256 JWT whose payload holds user_id and tenant_name. */
    @GetMapping(value = "/api/token", produces = MediaType.TEXT_PLAIN_VALUE)
    public ResponseEntity<String> token(@RequestParam("user_id") String userId,
            @RequestParam("tenant_name") String tenantName) throws Exception {
        if (find(tenants.getOrDefault(tenantName, Map.of()), "users", userId).isEmpty()) {
            return ResponseEntity.status(404).body("Unknown user " + userId + " in tenant " + tenantName);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(json.writeValueAsBytes(
                Map.of("user_id", userId, "tenant_name", tenantName, "iat", Instant.now().getEpochSecond())));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
        String sig = b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        return ResponseEntity.ok(head + "." + body + "." + sig);
    }

    /** The user's roles in the token's tenant; an unknown user has none. */
    @GetMapping("/api/user-permissions/{userId}")
    public Map<String, Object> permissions(@RequestHeader(value = "Authorization", required = false) String auth,
            @PathVariable String userId) {
        return Map.of("data", find(tenant(auth), "users", userId).map(u -> u.getOrDefault("roles", List.of()))
                .orElse(List.of()));
    }

    @PostMapping("/api/logs")
    public ResponseEntity<Map<String, Object>> log(@RequestBody Map<String, Object> entry) throws Exception {
        log.info("LOG {}", json.writeValueAsString(entry));
        return ResponseEntity.status(201).body(Map.of("status", "Success", "message", "Log entry recorded"));
    }

    /** Users (without their roles), practitioners, locations, patients, encounters, services, packages by id. */
    @GetMapping("/api/{kind:users|practitioners|locations|patients|encounters|services|packages}/{id}")
    public ResponseEntity<Object> byId(@RequestHeader(value = "Authorization", required = false) String auth,
            @PathVariable String kind, @PathVariable String id) {
        return find(tenant(auth), kind, id).map(r -> {
            Map<String, Object> data = new LinkedHashMap<>(r);
            data.remove("roles");
            return success(data);
        }).orElseGet(() -> notFound(kind + " " + id));
    }

    @GetMapping("/api/organization")
    public ResponseEntity<Object> organization(@RequestHeader(value = "Authorization", required = false) String auth) {
        Object org = tenant(auth).get("organization");
        return org == null ? notFound("organization") : success(org);
    }

    /** The tenant's rooms of the given category, at most limit of them. */
    @GetMapping("/api/rooms")
    public ResponseEntity<Object> rooms(@RequestHeader(value = "Authorization", required = false) String auth,
            @RequestParam(value = "room_category", required = false) String category,
            @RequestParam(value = "limit", defaultValue = "1000") int limit) {
        List<Map<String, Object>> items = list(tenant(auth), "rooms").stream()
                .filter(r -> category == null || category.equals(r.get("room_category"))).limit(limit).toList();
        return success(Map.of("items", items));
    }

    @GetMapping("/fhir/{tenant}/Practitioner/{id}")
    public ResponseEntity<Object> fhirPractitioner(@PathVariable String tenant, @PathVariable String id) {
        // FHIR servers report a missing resource with an OperationOutcome resource, but this stub
        // answers 404 with its own status/message map.
        return find(tenants.getOrDefault(tenant, Map.of()), "practitioners", id)
                .map(p -> ResponseEntity.ok((Object) Map.of("resourceType", "Practitioner", "id", id,
                        "name", List.of(Map.of("given", List.of(Objects.toString(p.get("first_name"), "")),
                                "family", Objects.toString(p.get("last_name"), ""))))))
                .orElseGet(() -> notFound("Practitioner " + id));
    }

    /** The tenant named by the token's tenant_name claim (payload only; the signature is not checked here). */
    private Map<String, Object> tenant(String auth) {
        try {
            String payload = auth.replaceFirst("(?i)^Bearer\\s+", "").split("\\.")[1];
            Object name = json.readValue(Base64.getUrlDecoder().decode(payload), Map.class).get("tenant_name");
            return tenants.getOrDefault(String.valueOf(name), Map.of());
        } catch (Exception e) {
            return Map.of();
        }
    }

    private static List<Map<String, Object>> list(Map<String, Object> tenant, String kind) {
        return (List<Map<String, Object>>) tenant.getOrDefault(kind, List.of());
    }

    private static Optional<Map<String, Object>> find(Map<String, Object> tenant, String kind, String id) {
        return list(tenant, kind).stream().filter(r -> id.equals(String.valueOf(r.get("id")))).findFirst();
    }

    private static ResponseEntity<Object> success(Object data) {
        return ResponseEntity.ok(Map.of("status", "Success", "data", data));
    }

    private static ResponseEntity<Object> notFound(String what) {
        return ResponseEntity.status(404).body(Map.of("status", "Failure", "message", what + " not found"));
    }
}
