package com.prilelor.erp.product.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Bound to the /api/images base path; declares no handler methods.
 */
@RestController
@RequestMapping("/api/images")
public class ImageController {
}
