/*
 * Stand-in for the drama content SDK (on no registry). Its service answers every call at once from an
 * in-memory catalog, filled through catalog(); pages count from 1. service() is null until start().
 */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class DJXSdk {
    private static final List<DJXDrama> catalog = new CopyOnWriteArrayList<>();
    private static IDJXService service;

    private DJXSdk() {
    }

    /** The catalog that the service serves, in its order; add to it to fill it. */
    public static List<DJXDrama> catalog() {
        return catalog;
    }

    public static void start() {
        service = new CatalogService();
    }

    public static IDJXService service() {
        return service;
    }

    public static boolean isStartSuccess() {
        return service != null;
    }

    private static void page(Predicate<DJXDrama> which, int page, int count, IDJXService.IDJXDramaCallback callback) {
        List<DJXDrama> all = catalog.stream().filter(which).collect(Collectors.toList());
        int from = Math.min(Math.max(page - 1, 0) * count, all.size());
        callback.onSuccess(all.subList(from, Math.min(from + count, all.size())), new HashMap<>());
    }

    private static final class CatalogService implements IDJXService {
        @Override
        public void requestAllDrama(int page, int count, boolean useCache, IDJXDramaCallback callback) {
            page(drama -> true, page, count, callback);
        }

        @Override
        public void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback) {
            page(drama -> true, page, count, callback);
        }

        @Override
        public void requestDramaByCategory(String category, int page, int count, IDJXDramaCallback callback) {
            page(drama -> category.equals(drama.type), page, count, callback);
        }

        @Override
        public void requestDramaCategoryList(IDJXDramaCategoryCallback callback) {
            callback.onSuccess(catalog.stream().map(drama -> drama.type).distinct().collect(Collectors.toList()));
        }

        @Override
        public void searchDrama(String keyword, boolean isFuzzy, int page, int count, IDJXDramaCallback callback) {
            page(drama -> isFuzzy ? drama.title.contains(keyword) : drama.title.equals(keyword), page, count, callback);
        }
    }
}
