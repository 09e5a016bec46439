/*
 * Records prescriptions per patient encounter and tenant, and lists, fetches and trims them. Every
 * method reads the tenant from the current request's token through JwtRequestUtils and uses it to
 * scope queries and stamp new rows. createPrescription either appends items to the prescription
 * already held for the same patient, encounter and tenant, or builds a new one. Bed items are
 * priced from a remote room list fetched with the caller's authorization headers; other items use
 * the price given in the request. deletePrescriptionItem finds the tenant's prescription holding
 * an item, lets only product-type items go, and saves the parent.
 */
package com.prilelor.erp.sales.service;

import com.prilelor.erp.sales.model.PrescriptionItem;
import com.prilelor.erp.sales.model.Prescriptions;
import com.prilelor.erp.sales.repository.PrescriptionsRepository;
import com.prilelor.erp.sales.requestmodel.PrescriptionItemRequest;
import com.prilelor.erp.sales.requestmodel.PrescriptionsRequest;
import com.prilelor.erp.sales.utility.JwtRequestUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Getter
@Setter
public class PrescriptionService {
    @Autowired
    private PrescriptionsRepository prescriptionRepository;
    @Autowired
    private JwtRequestUtils jwtRequestUtils;

    /**
     * Base address of the room service; bed items append a query string that starts with "?", so
     * this value must not already carry one.
     */
    @Value("${room.api}")
    private String roomAPI;

    /**
     * Returns one page of the current tenant's prescriptions, newest date first, narrowed by
     * patient and encounter only when those arguments are non-null; an empty string still filters
     * and matches only empty values.
     */
    public Page<Prescriptions> getAllPrescriptions(int page, int size, String patient_id, String encounter_id) {
        String tenantName = jwtRequestUtils.getTenantName();
        // Callers count pages from 1, so page 1 becomes Spring's index 0; page 0 gives a negative
        // index, which PageRequest.of rejects with IllegalArgumentException.
        PageRequest request = PageRequest.of(page - 1, size, Sort.by(Sort.Direction.DESC, "date"));
        // Starts from a specification with no condition so the filters below can be chained with
        // and.
        Specification<Prescriptions> spec = Specification.where(null);
        // The tenant filter is always applied, so no page mixes tenants.
        spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("tenant"), tenantName));

        if (patient_id != null) {
            spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("patient_id"), patient_id));
        }
        if (encounter_id != null) {
            spec = spec.and((root, query, criteriaBuilder) -> criteriaBuilder.equal(root.get("encounter_id"), encounter_id));
        }

        return prescriptionRepository.findAll(spec, request);
    }


    /**
     * Merges the request into the single prescription for its patient, encounter and tenant,
     * creating it when none exists, and returns the saved entity; each item is stamped with the
     * caller's user id and tenant and linked back to the prescription.
     */
    public Prescriptions createPrescription(PrescriptionsRequest prescriptionsRequest) {
        List<PrescriptionItemRequest> prescriptionItems = prescriptionsRequest.getPrescription_items();
        String tenantName = jwtRequestUtils.getTenantName();
        String userId = jwtRequestUtils.getUserId();

        // The lookup keys on patient, encounter and tenant together, so repeated calls for one
        // encounter add to one prescription instead of creating new ones.
        Optional<Prescriptions> existingPrescriptionOpt = prescriptionRepository
                .findByPatientIdAndEncounterIdAndTenant(prescriptionsRequest.getPatient_id(), prescriptionsRequest.getEncounter_id(), tenantName);

        Prescriptions prescription;
        // For an existing prescription only items are added; doctor, date and the other header
        // fields in the request are left unused.
        if (existingPrescriptionOpt.isPresent()) {
            // Update existing prescription
            prescription = existingPrescriptionOpt.get();


            // Append new prescription items
            for (PrescriptionItemRequest itemRequest : prescriptionItems) {
                PrescriptionItem item = new PrescriptionItem();
                item.setType(itemRequest.getType());
				item.setProduct_id(itemRequest.getProduct_id());
                item.setQuantity(itemRequest.getQuantity());
                item.setCreated_by(userId);
                item.setTenant(tenantName);
				item.setPrescription(prescription);

                // Bed items ignore the request's name and price and take them from the room
                // service; the type match ignores case, so "BED" also counts.
                if ("bed".equalsIgnoreCase(itemRequest.getType())) {
                    try {

                        // Up to 1000 admission rooms are fetched per bed item and the match is
                        // made locally, so a room beyond that limit is not found.
                        String roomUrl = roomAPI+"?limit=1000&room_category=admission";
                        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
                        HttpEntity<String> entity = new HttpEntity<>(headers);
                        RestTemplate rest = new RestTemplate();
                        ResponseEntity<Map> roomResponse = rest.exchange(roomUrl, HttpMethod.GET, entity, Map.class);

                        // The body is read as an object whose data.items holds a list of room
                        // maps; the room whose location_id equals the trimmed product_id is
                        // chosen, and the first match wins.
                        Map<String, Object> resp = roomResponse.getBody();
                        Map<String, Object> data = (Map<String, Object>) resp.get("data");
                        List<Map<String, Object>> items = (List<Map<String, Object>>) data.get("items");

                        // Filter by location_id == product_id
                       Map<String, Object> room =  items.stream()
                                .filter(r -> r.get("location_id").toString().equals(  itemRequest.getProduct_id().trim()))
                                .findFirst()
                                .orElseThrow(() -> new IllegalArgumentException("Room not found for given product_id"));

                        String roomName =  room.get("room_name").toString();
                        // bed_rate, id and tax_id are parsed from their text form, so an id sent
                        // as "12.0" fails Long.parseLong and ends in the catch below.
                        double bedRate = Double.parseDouble(room.get("bed_rate").toString());
                        long roomId = Long.parseLong(room.get("id").toString());
                        String locationId = room.get("location_id").toString();
                        // A room without a number is recorded as "-".
                        String roomNumber = room.get("room_number") != null
                                ? room.get("room_number").toString()
                                : "-";
                        // The quantity of a bed item counts days; a bed_rate of 1500 and quantity
                        // 3 give a total of 4500.
                        int days = itemRequest.getQuantity();
                        Object taxIdObj = room.get("tax_id");
                        Object taxRateObj = room.get("tax_rate");
                        // A missing tax id stays null while a missing tax rate becomes 0.0.
                        Long taxId = (taxIdObj != null) ? Long.parseLong(taxIdObj.toString()) : null;
                        Double taxRate = (taxRateObj != null) ? Double.parseDouble(taxRateObj.toString()) : 0.0;
                        item.setRoom_id(roomId);
                        item.setLocation_id(locationId);
                        item.setRoom_number(roomNumber);
                        item.setTax_id(taxId);
                        item.setTax_rate(taxRate);
                        item.setProduct_name(roomName);
                        item.setProduct_price(bedRate);
                       item.setTotal_price(bedRate * days);


                    } catch (Exception e) {
                        // Any failure in the room lookup, including the room-not-found case, a
                        // failed HTTP call or a missing field, surfaces as this one message and
                        // aborts the whole request before the save, so none of its items are
                        // stored.
                        throw new IllegalArgumentException("Room not found. Cannot create bed prescription.");
                    }
                } else {
                    item.setProduct_name(itemRequest.getProduct_name());
                    item.setProduct_price(itemRequest.getProduct_price());
                    // Non-bed totals are price times quantity; a price of 20.5 and quantity 4 give
                    // 82.0.
                    item.setTotal_price(itemRequest.getProduct_price() * itemRequest.getQuantity());
                }

				// The item joins the loaded prescription's list, which is what the save at the end
				// receives along with the earlier items.
				prescription.getPrescription_items().add(item);
            }
        } else {
            // Create new prescription
            prescription = new Prescriptions();
            // Header fields are copied from the request only when a new prescription is created.
            prescription.setPatient_id(prescriptionsRequest.getPatient_id());
            prescription.setDoctor_id(prescriptionsRequest.getDoctor_id());
            prescription.setEncounter_id(prescriptionsRequest.getEncounter_id());
            prescription.setCustom_encounter_id(prescriptionsRequest.getCustom_encounter_id());
            prescription.setDate(prescriptionsRequest.getDate());
            prescription.setCreated_by(userId);
            prescription.setTenant(tenantName);

            // Items are built in request order, and each bed item costs one call to the room
            // service.
            List<PrescriptionItem> prescriptionItemList = prescriptionItems.stream().map(itemRequest -> {
				PrescriptionItem prescriptionItem = new PrescriptionItem();
                prescriptionItem.setType(itemRequest.getType());
				prescriptionItem.setProduct_id(itemRequest.getProduct_id());
				prescriptionItem.setProduct_name(itemRequest.getProduct_name());
				prescriptionItem.setProduct_price(itemRequest.getProduct_price());
                prescriptionItem.setQuantity(itemRequest.getQuantity());

                if ("bed".equalsIgnoreCase(itemRequest.getType())) {
                    try {
                        String roomUrl = roomAPI+"?limit=1000&room_category=admission";

                        HttpHeaders headers = jwtRequestUtils.getAuthorizationHeaders();
                        HttpEntity<String> entity = new HttpEntity<>(headers);
                        RestTemplate rest = new RestTemplate();
                        ResponseEntity<Map> roomResponse = rest.exchange(roomUrl, HttpMethod.GET, entity, Map.class);

                        Map<String, Object> resp = roomResponse.getBody();
                        Map<String, Object> data = (Map<String, Object>) resp.get("data");
                        List<Map<String, Object>> items = (List<Map<String, Object>>) data.get("items");

                        // Unlike the append path, an empty or missing room list is rejected before
                        // matching; the catch below replaces its message anyway.
                        if (items == null || items.isEmpty()) {
                            throw new IllegalArgumentException("Invalid room selection");
                        }

                        // Filter by location_id == product_id
                        Map<String, Object> room = items.stream()
                                .filter(r -> r.get("location_id").toString().equals(itemRequest.getProduct_id().trim()))
                                .findFirst()
                                .orElseThrow(() -> new IllegalArgumentException("Room not found for given product_id"));

                        String roomName = room.get("room_name").toString();
                        double bedRate = Double.parseDouble(room.get("bed_rate").toString());
                        long roomId = Long.parseLong(room.get("id").toString());
                        String locationId = room.get("location_id").toString();
                        String roomNumber = room.get("room_number") != null
                                ? room.get("room_number").toString()
                                : "-";
                        int days = itemRequest.getQuantity();
                        Object taxIdObj = room.get("tax_id");
                        Object taxRateObj = room.get("tax_rate");

                        Long taxId = (taxIdObj != null) ? Long.parseLong(taxIdObj.toString()) : null;
                        Double taxRate = (taxRateObj != null) ? Double.parseDouble(taxRateObj.toString()) : 0.0;


                        // Set fields
                        prescriptionItem.setRoom_id(roomId);
                        prescriptionItem.setLocation_id(locationId);
                        prescriptionItem.setRoom_number(roomNumber);
                        prescriptionItem.setTax_id(taxId);
                        prescriptionItem.setTax_rate(taxRate);
                        prescriptionItem.setProduct_name(roomName);
                        prescriptionItem.setProduct_price(bedRate);
                       prescriptionItem.setTotal_price(bedRate * days);


                    } catch (Exception e) {
                        throw new IllegalArgumentException("Room not found. Cannot create bed prescription.");
                    }
                } else {
				prescriptionItem.setProduct_name(itemRequest.getProduct_name());
				prescriptionItem.setProduct_price(itemRequest.getProduct_price());
					prescriptionItem.setTotal_price(itemRequest.getProduct_price()*itemRequest.getQuantity());

                }
				// Creator, tenant and parent link are set after pricing, so they apply to bed and
				// non-bed items alike.
				prescriptionItem.setCreated_by(userId);
				prescriptionItem.setTenant(tenantName);
				prescriptionItem.setPrescription(prescription);
				return prescriptionItem;
			}).collect(Collectors.toList());

			prescription.setPrescription_items(prescriptionItemList);
        }

        // Both paths end in this one save, whose returned entity is handed back to the caller.
        return prescriptionRepository.save(prescription);
    }
    /**
     * Scopes the lookup by id to the caller's tenant, so an id belonging to another tenant yields
     * an empty result.
     */
    public Optional<Prescriptions> getPrescription(Long id){
        String tenantName = jwtRequestUtils.getTenantName();
        return prescriptionRepository.findByIdAndTenant(id, tenantName);
    }
    /**
     * Loads every prescription, keeps the caller's tenant, and takes the first one holding an item
     * with this id; that item is removed only if its type is product and the parent is then saved,
     * while an unknown id or one of another tenant fails with IllegalArgumentException.
     */
    public void deletePrescriptionItem(Long itemId) {
        String tenantName = jwtRequestUtils.getTenantName();

        // Find the prescription that contains the item
        Prescriptions prescription = prescriptionRepository.findAll()
                .stream()
                .filter(p -> p.getTenant().equals(tenantName))
                .filter(p -> p.getPrescription_items().stream().anyMatch(item -> item.getId().equals(itemId)))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Prescription item not found"));

        // Find the item that matches the itemId
        PrescriptionItem itemToDelete = prescription.getPrescription_items()
                .stream()
                .filter(item -> item.getId().equals(itemId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Prescription item not found"));

        // Check item type
        if (!"product".equalsIgnoreCase(itemToDelete.getType())) {
            // The type check ignores case, so "Product" passes while bed, service or a null type
            // are refused with this message.
            throw new IllegalArgumentException(
                    "Only product type items can be deleted. Item type '" + itemToDelete.getType() + "' cannot be deleted."
            );
        }

        // Remove only that item
        prescription.getPrescription_items().remove(itemToDelete);

        // Save updated prescription
        prescriptionRepository.save(prescription);
    }

}
