/*
 * Backs a GridView of device images for multi-selection. Position 0 is a camera cell, and every
 * later position p shows imageItems[p-1]. The adapter registers itself as the grid's click
 * listener. Clicks toggle paths in the caller's selectedPaths list up to maxNum, restyle and
 * relabel the send button, and redraw the grid. The camera cell either requests the CAMERA
 * permission or launches a capture into an app-private file, and the caller reads that file's path
 * and Uri back through the getters.
 */
package com.talraro.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.qk.plugin.photopicker.utils.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择网格：第一格拍照，其余格显示图片，点击选中或取消，最多 maxNum 张
 */
public class PhotoPickerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * One value serves as both the permission request code and the capture request code, so the
     * host sees the same code in either callback.
     */
    public static final int TAKE_PHOTO = 101;
    private static final int SELECT_COLOR = Color.parseColor("#2E9BFF");

    private Context context;
    private ArrayList<ImageItem> imageItems;
    /**
     * This holds the caller's own list, not a copy, so selection changes made here are visible to
     * the caller.
     */
    private ArrayList<String> selectedPaths;
    private Button send;
    private int color;
    private int maxNum;
    /**
     * Holds the column width from the most recent getView. It is used as both the cell height and
     * the decode target.
     */
    private int cellSize;
    private Uri photoUri;
    private String takePhotoPath;

    public PhotoPickerAdapter(Context context, ArrayList<ImageItem> imageItems, ArrayList<String> selectedPaths,
                              Button send, GridView gridView, int color, int maxNum) {
        this.context = context;
        this.imageItems = imageItems;
        this.selectedPaths = selectedPaths;
        this.send = send;
        this.color = color;
        this.maxNum = maxNum;
        gridView.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        // The extra slot is the camera cell at position 0.
        return imageItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : imageItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are square: the width fills the column and the height is set to the column width.
        cellSize = ((GridView) parent).getColumnWidth();
        // A recycled view is reused only if it is an ImageView; otherwise a new one is created.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The camera cell resets the scale type, background and selection, which a recycled image
        // cell may have changed.
        if (position == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_menu_camera);
            imageView.setBackgroundColor(Color.LTGRAY);
            imageView.setSelected(false);
            return imageView;
        }
        String path = imageItems.get(position - 1).getImagePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Sample size is the longer side divided by the cell size, with a minimum of 1, and the
        // divisor is kept at least 1 before layout. For example, a 4000x3000 photo in a 360-pixel
        // cell gives 4000/360 = 11. The decoder rounds that down to 8 and yields 500x375.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / Math.max(1, cellSize));
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        boolean selected = selectedPaths.contains(path);
        imageView.setSelected(selected);
        // Selected cells get 8 pixels of padding, so the background shows as a frame around the
        // image.
        int frame = selected ? 8 : 0;
        imageView.setPadding(frame, frame, frame, frame);
        if (selected && color != 0) {
            imageView.setBackgroundResource(color);
        } else {
            imageView.setBackgroundColor(selected ? SELECT_COLOR : Color.TRANSPARENT);
        }
        return imageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            takePhoto();
            return;
        }
        String path = imageItems.get(position - 1).getImagePath();
        // Clicking a selected image always removes it, even at the limit. Adding is refused with a
        // toast once maxNum paths are chosen, and the button is left as it was.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= maxNum) {
            Toast.makeText(context, "最多只能选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedPaths.add(path);
        }
        // The button looks enabled only when at least one image is chosen. The label shows the
        // count over the limit, for example (2/9) after the send text.
        boolean enabled = selectedPaths.size() > 0;
        send.setBackgroundResource(enabled ? R.drawable.qk_cs_shape_button_reply_button_clickable
                : R.drawable.qk_cs_shape_button_reply_button_unclickable);
        send.setTextColor(context.getResources().getColor(enabled ? R.color.qk_cs_reply_button_text_enable
                : R.color.qk_cs_reply_button_text_disable));
        send.setText(context.getString(R.string.qk_cs_send) + "(" + selectedPaths.size() + "/" + maxNum + ")");
        // Redraws the grid so the clicked cell's frame matches the new selection.
        notifyDataSetChanged();
    }

    private void takePhoto() {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        // Without the permission only the request is made, so the user must tap the camera cell
        // again after granting it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
            return;
        }
        // The file goes in the app's external Pictures folder and is named by the current time in
        // milliseconds.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        takePhotoPath = file.getAbsolutePath();
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // the host app declares. The camera writes through this Uri using the write grant added
        // below.
        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Set only by takePhoto, so it is null before the first capture, and each capture overwrites
     * it along with takePhotoPath.
     */
    public Uri getPhotoUri() {
        return photoUri;
    }

    public String getTakePhotoPath() {
        return takePhotoPath;
    }
}
