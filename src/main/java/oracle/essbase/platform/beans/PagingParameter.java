/*
 * Carries a query's offset, limit and ordered list of sort fields in final fields, with a nested
 * type for each sort field and an enum that maps the lowercase strings "asc" and "desc" to sort
 * directions. Callers build one through the constructor and read it back through the getters.
 * getSortingParameters turns a null list into an empty one, so callers can iterate over it without
 * a null check.
 */
package oracle.essbase.platform.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store paging and sorting information
 */
public class PagingParameter {

    private final Long offset;
    private final Long limit;
    private final List<SortingParameter> sortingParameters;

    /**
     * Any argument may be null. The list is stored as passed rather than copied, so later changes
     * the caller makes to it show through here.
     */
    public PagingParameter(Long offset, Long limit, List<SortingParameter> sortingParameters) {
        super();
        this.offset = offset;
        this.limit = limit;
        this.sortingParameters = sortingParameters;
    }

    /**
     * Returns the offset of the query
     */
    public Long getOffset() {
        return offset;
    }

    /**
     * Returns the limit of the query
     */
    public Long getLimit() {
        return limit;
    }

    /**
     * Returns the list of sorting parameters
     */
    public List<SortingParameter> getSortingParameters() {
        // A null list yields a new empty ArrayList on each call, so adding to that result does not
        // change this object.
        if (sortingParameters == null) {
            return new ArrayList<>();
        }
        return sortingParameters;
    }

    /*
     * Inner class for sorting information
     */
    public static class SortingParameter {
        private final String orderByField;
        private final SortingOrder order;

        public SortingParameter(String orderByField, SortingOrder order) {
            super();
            this.orderByField = orderByField;
            this.order = order;
        }

        public String getOrderByField() {
            return orderByField;
        }

        public SortingOrder getOrder() {
            return order;
        }

        @Override
        public String toString() {
            return "SortingParameter [orderByField=" + orderByField + ", order=" + order + "]";
        }

    }

    /*
     * Enum for sorting order
     */
    public enum SortingOrder {

        ASC("asc"), DESC("desc");

        private String value;

        private SortingOrder(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive against the lowercase value. For example, "asc"
         * gives ASC, while "ASC" or null falls through the loop and gives null, so callers must
         * handle a null result.
         */
        public static SortingOrder getByValue(String value) {

            for (SortingOrder order : SortingOrder.values()) {
                if (order.value.equals(value) ) {
                    return order;
                }
            }
            return null;
        }
    }

    @Override
    public String toString() {
        // The raw field is printed, so a null list shows as null here even though
        // getSortingParameters returns an empty list.
        return "PagingParameter [offset=" + offset + ", limit=" + limit + ", sortingParameters=" + sortingParameters
                + "]";
    }
}
