package com.rallavik.server;

import java.util.List;

/**
 * Stands in for the backend's paging: one page of a list by item offset.
 */
class Pages {

    static <T> List<T> page(List<T> all, int offset, int size) {
        int from = Math.min(offset, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }
}
