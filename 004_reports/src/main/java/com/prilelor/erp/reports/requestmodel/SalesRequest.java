package com.prilelor.erp.reports.requestmodel;

import java.time.LocalDate;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Report filter: a date range, conditions on the report entity's attributes and a zero-based page.
 */
@Getter
@Setter
public class SalesRequest {

    private LocalDate startDate;
    private LocalDate endDate;
    private List<Condition> conditions;
    private Integer page;
    private Integer size;

    @Getter
    @Setter
    public static class Condition {
        private String field;
        private String operator;
        private Object value;
    }
}
