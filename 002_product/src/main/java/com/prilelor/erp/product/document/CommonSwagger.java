/*
 * Documents the image-retrieval endpoint with the same pattern as the category documentation:
 * constant strings first, then annotation types that reference them. GetImageOperation declares
 * two responses, 200 and 404, in one @Operation. This class keeps its own 500 example and
 * GlobalErrorResponse type, so its annotations refer only to constants declared here.
 */
package com.prilelor.erp.product.document;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds only static constants and nested annotation types, so no instance is needed.
 */
public class CommonSwagger {
	public static final String GET_IMAGE_SUMMARY = "Retrieve an uploaded image";
	public static final String GET_IMAGE_DESCRIPTION = "Fetch an image file from the uploads directory by its filename.";
	/**
	 * The success example is JSON text even though the 200 response declares image/jpeg as its
	 * media type.
	 */
	public static final String GET_IMAGE_EXAMPLE = """
			    {
			        "status": "success",
			        "meta": {
			            "code": 200,
			            "message": "Image retrieved successfully"
			        },
			        "data": {
			            "filename": "example.jpg",
			            "content_type": "image/jpeg"
			        }
			    }
			""";
	/**
	 * Used by the 404 response of GetImageOperation, whose content is declared as
	 * application/json.
	 */
	public static final String IMAGE_NOT_FOUND_EXAMPLE = """
			    {
			        "status": "error",
			        "meta": {
			            "code": 404,
			            "message": "Image not found"
			        }
			    }
			""";

	/**
	 * Same text as the category class's 500 example, kept here for this class's
	 * GlobalErrorResponse.
	 */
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
	 * Annotation for retrieving an image.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	@Operation(summary = GET_IMAGE_SUMMARY, description = GET_IMAGE_DESCRIPTION, responses = {
			@ApiResponse(responseCode = "200", description = "Image retrieved successfully", content = @Content(mediaType = "image/jpeg", examples = @ExampleObject(GET_IMAGE_EXAMPLE))),
			@ApiResponse(responseCode = "404", description = "Image not found", content = @Content(mediaType = "application/json", examples = @ExampleObject(IMAGE_NOT_FOUND_EXAMPLE)))

	})
	public @interface GetImageOperation {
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
