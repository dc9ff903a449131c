/*
 * Shows every image found by AlbumHelper in a grid and returns the paths the user picked to the
 * caller. onCreate reads the pick limit and styles the window. initViews then flattens the album
 * buckets into one sorted list, and setPhotoGrid hands that list, the shared imgPath list and the
 * send button to PhotoPickerAdapter. On send, imgPath goes back as a string-list extra with
 * RESULT_OK, while an empty selection only shows a toast. A photo taken through the adapter is
 * appended to the grid and resets the selection, and each exit path clears the bucket lists before
 * finishing.
 */
package com.quicksdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.talraro.game.AlbumHelper;
import com.talraro.game.PhotoPickerAdapter;
import com.talraro.game.unity.GBUtils;
import com.qk.plugin.customservice.utils.QKResourceUtil;
import com.qk.plugin.photopicker.utils.ImageBucket;
import com.qk.plugin.photopicker.utils.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoPickerActivity extends Activity implements View.OnClickListener {
	private GridView gvPhotoPicker;
	private Button btnBack,btnSend;
	/**
	 * Upper bound on picks, shown in the send label; it defaults to 9 when the caller passes no
	 * maxNum extra.
	 */
	private int maxNum;
	private List<ImageBucket> contentList;
	private AlbumHelper helper;
	private PhotoPickerAdapter adapter;
	private ArrayList<ImageItem> imageItems;
	/**
	 * Selected image paths; the same list object is handed to every adapter built in setPhotoGrid
	 * and read by onClick, so it is cleared in place rather than replaced.
	 */
	private ArrayList<String> imgPath;

	Uri contentUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GBUtils.getResId(this,
				"R.layout.qg_activity_photo_picker"));
		Intent intent = getIntent();
		maxNum = intent.getIntExtra("maxNum", 9);
		getWindow().setNavigationBarColor(Color.parseColor("#f7f7f8"));

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		getWindow().setStatusBarColor(Color.TRANSPARENT);

		initViews();
		setPhotoGrid();
	}

	private void setPhotoGrid() {
		// The currentColor extra is used as a resource id here and for the title background in
		// initViews, and it falls back to 0 when absent.
		adapter = new PhotoPickerAdapter(this, imageItems, imgPath, btnSend,
				gvPhotoPicker, getIntent().getIntExtra("currentColor", 0),maxNum);
		gvPhotoPicker.setAdapter(adapter);
	}


	private void initViews() {
		View layoutTitle = findViewById(QKResourceUtil
				.getID(this, "rl_photo_picker_title"));
		layoutTitle.setBackgroundResource(getIntent().getIntExtra("currentColor", 0));
		imageItems = new ArrayList<ImageItem>();
		imgPath = new ArrayList<String>();

		btnBack = findViewById(QKResourceUtil.getID(this,
				"btn_photo_picker_back"));
		btnBack.setOnClickListener(this);
		btnSend = findViewById(QKResourceUtil.getID(this,
				"btn_photo_picker_send"));
		btnSend.setOnClickListener(this);
		// imgPath is still empty at this point, so with the default limit the label ends in (0/9).
		btnSend.setText("发送(" + String.valueOf(imgPath.size()) + "/" + maxNum +  ")");
		gvPhotoPicker = findViewById(QKResourceUtil.getID(this,
				"gv_photo_picker"));

		helper = AlbumHelper.getHelper();
		helper.init(this);

		contentList = helper.getImagesBucketList(true);

		// addAll copies the item references, so imageItems is a list separate from each bucket's
		// imageList.
		for (int i = 0; i < contentList.size(); i++) {
			imageItems.addAll(contentList.get(i).imageList);
		}

		// The grid order comes entirely from ImageItem.compareTo.
		Collections.sort(imageItems, new Comparator<ImageItem>() {
			@Override
			public int compare(ImageItem o1, ImageItem o2) {
				return o1.compareTo(o2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == QKResourceUtil.getID(this, "btn_photo_picker_back")) {
			exit();
		} else if (v.getId() == QKResourceUtil.getID(this,
				"btn_photo_picker_send")) {
			// Sending with nothing selected keeps the picker open and returns no result.
			if(imgPath.size()<=0){
				Toast.makeText(PhotoPickerActivity.this,getResources().getString(QKResourceUtil.getStringId(this,"qk_cs_at_least_one")),Toast.LENGTH_LONG).show();
			}else {
				Intent i = new Intent();
				i.putStringArrayListExtra("photo_picker_photo_url", imgPath);
				setResult(Activity.RESULT_OK, i);
				exit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == PhotoPickerAdapter.TAKE_PHOTO){
			// Asks the media scanner to index the new photo file at the adapter's photo Uri.
			sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", adapter.getPhotoUri()));
			ImageItem imgItem = new ImageItem();
			String takePhotoPath = adapter.getTakePhotoPath();
			imgItem.setImagePath(takePhotoPath);
			// Added after the sort in initViews, so the new photo sits at the end of the grid.
			imageItems.add(imgItem);
			clearPath();
			// A fresh adapter is built over the updated imageItems with the now-empty imgPath.
			setPhotoGrid();
		}
	}


	/**
	 * Empties the selection and puts the send button back to its disabled look; the label becomes
	 * the qk_cs_send string followed by (0/maxNum), for example (0/9).
	 */
	private void clearPath(){
		imgPath.clear();
		//初始化相关控件
		btnSend.setBackgroundResource(QKResourceUtil.getDrawableId(this,"qk_cs_shape_button_reply_button_unclickable"));
		btnSend.setTextColor(getResources().getColor(QKResourceUtil.getColorId(this,"qk_cs_reply_button_text_disable")));

		btnSend.setText(getResources().getString(QKResourceUtil.getStringId(this,"qk_cs_send")) + "(" + (String.valueOf(imgPath.size()) + "/" + maxNum) +  ")");
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; exit still runs so the bucket lists
		// are cleared and the exit animation is applied.
		super.onBackPressed();
		exit();
	}

	private void exit() {
		// Runs before finish so the bucket lists returned by the helper hold no items once the
		// picker closes; imageItems is not touched.
		for (ImageBucket imageBucket:contentList){
			imageBucket.imageList.clear();
		}

		finish();
		overridePendingTransition(QKResourceUtil.getAnimId(this,"qk_cs_remain"),QKResourceUtil.getAnimId(this,"qk_cs_out_from_bottom"));
	}


}
