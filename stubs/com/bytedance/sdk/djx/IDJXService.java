/* Stand-in for the drama content SDK's service (the SDK is on no registry): the calls that the app makes. */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import java.util.List;
import java.util.Map;

public interface IDJXService {
    /** useCache is not used by the stand-in. */
    void requestAllDrama(int page, int count, boolean useCache, IDJXDramaCallback callback);

    void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback);

    void requestDramaByCategory(String category, int page, int count, IDJXDramaCallback callback);

    void requestDramaCategoryList(IDJXDramaCategoryCallback callback);

    void searchDrama(String keyword, boolean isFuzzy, int page, int count, IDJXDramaCallback callback);

    interface IDJXDramaCallback {
        void onSuccess(List<DJXDrama> dramas, Map<String, Object> extra);

        void onError(int code, String msg);
    }

    interface IDJXDramaCategoryCallback {
        void onSuccess(List<String> categories);

        void onError(int code, String msg);
    }
}
