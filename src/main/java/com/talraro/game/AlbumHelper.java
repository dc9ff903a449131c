/*
 * Keeps one process-wide list of image groups read from the MediaStore. Callers get the singleton,
 * call init once with a Context to hand over its ContentResolver, and then ask for the list. The
 * list is built on first use and rebuilt only when asked. Each group collects the file paths of
 * images that share a bucket id, newest first.
 */
package com.talraro.game;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.qk.plugin.photopicker.utils.ImageBucket;
import com.qk.plugin.photopicker.utils.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册帮助类：从 MediaStore 读取设备图片，按相册（bucket）分组
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private ContentResolver resolver;
    private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
    private boolean hasBuilt = false;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Returns the cached list when it is already built and refresh is false. init must have run
     * before the first build, because the query uses the resolver.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuilt) {
            buildImagesBucketList();
        }
        return bucketList;
    }

    private void buildImagesBucketList() {
        // The LinkedHashMap keeps buckets in first-seen order, so with the newest-first query the
        // album holding the latest image comes first.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, which still counts as built.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.setImagePath(cursor.getString(0));
                bucket.imageList.add(item);
            }
            cursor.close();
        }
        // Each build stores a new list, so lists returned earlier are not changed by a refresh.
        bucketList = new ArrayList<ImageBucket>(buckets.values());
        hasBuilt = true;
    }
}
