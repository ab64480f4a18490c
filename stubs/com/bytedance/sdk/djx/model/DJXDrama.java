/* Stand-in for the drama content SDK's drama (the SDK is on no registry): the fields that the app reads. */
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public final long id;
    public final String title;
    public final String type;

    public DJXDrama(long id, String title, String type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }
}
