/*
 * Holds the OpenAPI documentation for the category endpoints as string constants and as annotation
 * types that bundle them. Summaries, descriptions and JSON example bodies are declared first as
 * static final String constants, because Java accepts only constant expressions as annotation
 * attribute values. Each nested annotation type then feeds them into a swagger @Operation,
 * together with its request body and success response. A controller method marked with one of
 * these annotations gets the whole operation description in one line, and a class marked with
 * GlobalErrorResponse gets the shared 500 response. Only constants are held, and no method needs
 * calling.
 */
package com.prilelor.erp.product.document;

import com.prilelor.erp.product.requestmodel.CategoryRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Serves only as a container: every member is a static constant or a nested annotation type, and
 * nested annotation types are implicitly static, so nothing here needs an instance.
 */
public class CategorySwagger {
	/**
	 * Each SUMMARY and DESCRIPTION pair feeds the summary and description attributes of one
	 * operation annotation below; renaming or removing a constant breaks compilation of the
	 * annotation that names it.
	 */
	public static final String CREATE_CATEGORY_SUMMARY = "Create a new category";
	public static final String CREATE_CATEGORY_DESCRIPTION = "Create a new category with optional image and parent category.";
	public static final String GET_ALL_CATEGORIES_SUMMARY = "Retrieve all categories";
	public static final String GET_ALL_CATEGORIES_DESCRIPTION = "Fetch a paginated list of categories.";
	public static final String GET_CATEGORY_BY_ID_SUMMARY = "Retrieve category by ID";
	public static final String GET_CATEGORY_BY_ID_DESCRIPTION = "Fetch category details by its unique ID.";
	public static final String UPDATE_CATEGORY_SUMMARY = "Update a category";
	public static final String UPDATE_CATEGORY_DESCRIPTION = "Update a category's details, including its image.";
	public static final String DELETE_CATEGORY_SUMMARY = "Delete a category";
	public static final String DELETE_CATEGORY_DESCRIPTION = "Delete a category by its unique ID.";
	/**
	 * Text block used as the request example for create; the common leading indentation is
	 * stripped, so the JSON starts at the left margin, and the blank line before the closing
	 * quotes leaves an extra trailing newline in the string. Its id is null, while the update
	 * example below carries one; the other fields match.
	 */
	public static final String CREATE_CATEGORY_REQUEST_EXAMPLE = """
			{
			    "id": null,
			    "name": "Viral Fever",
			    "description": "test",
			    "image": "http://203.0.113.10:8005/billing/products/uploads/74e3b800-7255-4c74-b39b-d89c40d8161b_Screenshot_2025-01-17_184123.png",
			    "parent_id": null,
			    "parent_name": null,
			    "tenant": "Demo_Tenant",
			    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
			}

			""";

	/**
	 * Request example for UpdateCategoryOperation; it shares the CategoryRequest schema with
	 * create and differs only in carrying an id.
	 */
	public static final String UPDATE_CATEGORY_REQUEST_EXAMPLE = """
			{
			    "id": 51,
			    "name": "Viral Fever",
			    "description": "test",
			    "image": "http://203.0.113.10:8005/billing/products/uploads/74e3b800-7255-4c74-b39b-d89c40d8161b_Screenshot_2025-01-17_184123.png",
			    "parent_id": null,
			    "parent_name": null,
			    "tenant": "Demo_Tenant",
			    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8"
			}

			""";
	/**
	 * Success body for create, wrapped in the status, meta and data envelope that the other
	 * response examples also use; its meta code 201 matches the responseCode "201" declared in
	 * CreateCategoryOperation, while the other success examples use 200.
	 */
	public static final String CREATE_CATEGORY_EXAMPLE = """
			    {
			                "status": "success",
			                "meta": {
			                    "code": 201,
			                    "details": "Category created successfully",
			                    "timestamp": "2025-01-22T18:40:29.6563483"
			                },
			                "data": {
			                    "id": 49,
			                    "name": "PharmD",
			                    "description": "viral fever tablets",
			                    "image": null,
			                    "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
			                    "tenant": "Demo_Tenant",
			                    "created_at": "2025-01-22T18:40:29.6407492",
			                    "updated_at": "2025-01-22T18:40:29.6407492",
			                    "deleted_at": "2025-01-22T18:40:29.6407492"
			                }
			            }
			""";

	/**
	 * Paginated list example: data holds a pagination block, the items array and a columns map
	 * from each field key to its display label. With per_page 10 and total 2 the example fits on
	 * one page, so last_page is 1 and both page URLs are null.
	 */
	public static final String GET_ALL_CATEGORIES_EXAMPLE = """
			    {
			                "status": "success",
			                "meta": {
			                    "code": 200,
			                    "details": "Categories retrieved successfully",
			                    "timestamp": "2025-01-22T18:52:29.2368569"
			                },
			                "data": {
			                    "pagination": {
			                        "current_page": 1,
			                        "per_page": 10,
			                        "total": 2,
			                        "last_page": 1,
			                        "next_page_url": null,
			                        "prev_page_url": null
			                    },
			                    "items": [
			                        {
			                            "id": 30,
			                            "name": "Medicine",
			                            "description": "",
			                            "image": null,
			                            "parent_id": null,
			                            "parent_name": null,
			                            "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
			                            "created_at": "2025-01-11T13:08:12.939328",
			                            "updated_at": "2025-01-11T13:08:12.939328"
			                        }
			                    ],
			                    "columns": {
			                        "id": "ID",
			                        "name": "NAME",
			                        "description": "DESCRIPTION",
			                        "image": "IMAGE",
			                        "parent_id": "PARENT ID",
			                        "parent_name": "PARENT NAME",
			                        "created_by": "CREATED BY",
			                        "created_at": "CREATED AT",
			                        "updated_at": "UPDATED AT"
			                    }
			                }
			            }
			""";
	/**
	 * Example for Get Category By ID Response.
	 */
	public static final String GET_CATEGORY_BY_ID_EXAMPLE = """
			    {
			                 "status": "success",
			                 "meta": {
			                     "code": 200,
			                     "details": "Category retrieved successfully",
			                     "timestamp": "2025-01-22T18:41:26.3188898"
			                 },
			                 "data": {
			                     "id": 49,
			                     "name": "PharmD",
			                     "description": "viral fever tablets",
			                     "image": null,
			                     "parent_id": null,
			                     "parent_name": null,
			                     "created_by": "Jane Doe",
			                     "created_at": "2025-01-22T18:40:29.640749",
			                     "updated_at": "2025-01-22T18:40:29.640749"
			                 }
			             }
			""";
	/**
	 * Success body for UpdateCategoryOperation, with the same envelope and data fields as the
	 * create response.
	 */
	public static final String UPDATE_CATEGORY_EXAMPLE = """
			{
			    "status": "success",
			    "meta": {
			        "code": 200,
			        "details": "Category updated successfully",
			        "timestamp": "2025-01-22T18:49:39.7501145"
			    },
			    "data": {
			        "id": 49,
			        "name": "PharmD",
			        "description": "viral fever tablets",
			        "image": null,
			        "created_by": "0d5d2ca9-87ac-4a06-afde-d6f665a23be8",
			        "tenant": "Demo_Tenant",
			        "created_at": "2025-01-22T18:40:29.640749",
			        "updated_at": "2025-01-22T18:40:29.640749",
			        "deleted_at": "2025-01-22T18:40:29.640749"
			    }
			}

			""";
	/**
	 * Delete returns only the envelope; data is null, which is why DeleteCategoryOperation
	 * declares no schema, just this example.
	 */
	public static final String DELETE_CATEGORY_EXAMPLE = """
			    {
			                "status": "success",
			                "meta": {
			                    "code": 200,
			                    "details": "Category deleted successfully",
			                    "timestamp": "2025-01-22T18:51:45.0833673"
			                },
			                "data": null
			            }
			""";
	public static final String INTERNAL_SERVER_ERROR_EXAMPLE = """
			    {
			        "status": "error",
			        "meta": {
			            "code": 500,
			            "message": "An internal server error occurred"
			        }
			    }
			""";

	/**
	 * RUNTIME retention keeps the annotation visible to reflection when the application runs, and
	 * the METHOD target limits it to controller methods. The response schema names the project's
	 * own ApiResponse class in full because the swagger ApiResponse annotation is imported under
	 * the same simple name. The request body is described by CategoryRequest.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = CREATE_CATEGORY_SUMMARY, description = CREATE_CATEGORY_DESCRIPTION, requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = CategoryRequest.class), examples = @ExampleObject(CREATE_CATEGORY_REQUEST_EXAMPLE))), responses = @ApiResponse(responseCode = "201", description = "Category created successfully", content = @Content(mediaType = "application/json", schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class), examples = @ExampleObject(CREATE_CATEGORY_EXAMPLE))))
	public @interface CreateCategoryOperation {
	}

	/**
	 * Unlike create and update, it declares no requestBody, since listing takes no JSON body; only
	 * the 200 response with the paginated example is described.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = GET_ALL_CATEGORIES_SUMMARY, description = GET_ALL_CATEGORIES_DESCRIPTION, responses = @ApiResponse(responseCode = "200", description = "Categories retrieved successfully", content = @Content(mediaType = "application/json", schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class), examples = @ExampleObject(GET_ALL_CATEGORIES_EXAMPLE))))
	public @interface GetAllCategoriesOperation {
	}

	/**
	 * Annotation for the Get Category By ID endpoint.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = GET_CATEGORY_BY_ID_SUMMARY, description = GET_CATEGORY_BY_ID_DESCRIPTION, responses = @ApiResponse(responseCode = "200", description = "Category retrieved successfully", content = @Content(mediaType = "application/json", schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class), examples = @ExampleObject(GET_CATEGORY_BY_ID_EXAMPLE))))
	public @interface GetCategoryByIdOperation {
	}

	/**
	 * Uses the same CategoryRequest schema as create but the update request example, and declares
	 * 200 instead of 201 as its success code.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = UPDATE_CATEGORY_SUMMARY, description = UPDATE_CATEGORY_DESCRIPTION, requestBody = @RequestBody(content = @Content(mediaType = "application/json", schema = @Schema(implementation = CategoryRequest.class), examples = @ExampleObject(UPDATE_CATEGORY_REQUEST_EXAMPLE))), responses = @ApiResponse(responseCode = "200", description = "Category updated successfully", content = @Content(mediaType = "application/json", schema = @Schema(implementation = com.prilelor.erp.product.utility.ApiResponse.class), examples = @ExampleObject(UPDATE_CATEGORY_EXAMPLE))))
	public @interface UpdateCategoryOperation {
	}

	/**
	 * Annotation for the Delete Category endpoint.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = DELETE_CATEGORY_SUMMARY, description = DELETE_CATEGORY_DESCRIPTION, responses = @ApiResponse(responseCode = "200", description = "Category deleted successfully", content = @Content(mediaType = "application/json", examples = @ExampleObject(DELETE_CATEGORY_EXAMPLE))))
	public @interface DeleteCategoryOperation {
	}

	/**
	 * Global Response Annotation for 500 Internal Server Error
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/json", examples = @ExampleObject(INTERNAL_SERVER_ERROR_EXAMPLE)))
	public @interface GlobalErrorResponse {
	}
}
