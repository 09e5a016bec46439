/*
 * Holds the summary and description text for documenting the endpoint that sets a prescription
 * item's is_sale flag by encounter ID and product ID.
 */
package com.prilelor.erp.sales.document;

public class PrescriptionItemSwagger {

    public static final String UPDATE_IS_SALE_SUMMARY = "Update the sale status of a prescription item";
    public static final String UPDATE_IS_SALE_DESCRIPTION =
            "Update the 'is_sale' field of a prescription item by providing the encounter ID and product ID.";
}
