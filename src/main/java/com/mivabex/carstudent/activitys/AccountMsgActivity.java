/*
 * Shows the signed-in student's account details and lets them replace the avatar or open edit
 * screens for the other fields. onCreate builds the round avatar display options and binds the
 * views, and onResume calls initData, so values other screens saved to shared preferences appear
 * each time the page returns to the front. An avatar change runs changeHeadIcon, then gallery or
 * camera, then onActivityResult, then crop, then onActivityResult again with PHOTO_REQUEST_CUT,
 * then saveBitmap writes the JPEG and upLoadHead posts it. On a true server flag the returned path
 * is stored as resource_url and shown. The tempFile field carries the camera photo's file from the
 * dialog to the result handler.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class AccountMsgActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_modify_head;
	private RelativeLayout rl_modify_account;
	private RelativeLayout tv_modify_tel;
	private RelativeLayout tv_modify_true_name;
	private RelativeLayout rl_modify_id_card;
	
	
	private RelativeLayout rl_set;
	
	
	/**
	 * Folder under the external storage root where saveBitmap writes the avatar JPEG; mkdirs
	 * creates it and any missing parents.
	 */
	private static final String IMAGE_FILE_Dir = "/mivabex/picture";
	private static final String TAG = "AccountMsgActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_msg);
		// Stub, empty-URI and failure states all fall back to the default head icon, and
		// CircleBitmapDisplayer draws the avatar round with a white 2-pixel border. options must
		// exist before initData uses it in onResume.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defult_head_icon)
		.showImageForEmptyUri(R.drawable.defult_head_icon)
		.showImageOnFail(R.drawable.defult_head_icon)
		.cacheInMemory(true)
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer(Color.WHITE, 2))
		.build();
		
		// Views are found here, before onResume runs initData, which writes into them.
		initView();
	}
	
	/**头像相关*/
	//拍照临时文件名
	   private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	   /**
	    * Camera output file, set in the dialog handler only when storage is mounted, read again in
	    * onActivityResult and deleted after the crop result arrives.
	    */
	   private File tempFile;
    //照片文件扩展名
	   private static final String FILE_EXTENSION_JPEG = ".jpg";
	   /**
	    * Last avatar file written by saveBitmap; its name is fixed, so each save overwrites the
	    * one before.
	    */
	   File imageFile;
	   String imageName;
		//调用照相机返回图片文件  
	    private static final int PHOTO_REQUEST_CAREMA = 1;  
	    //调用相册返回的结果
	    private static final int PHOTO_REQUEST_GALLERY = 2;  
	    //调用裁剪后返回的结果 
	    private static final int PHOTO_REQUEST_CUT = 3;  


	
	/**
	 * Reloading here rather than in onCreate picks up edits made in ModifyAccountActivity when the
	 * user comes back.
	 */
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	
	/***用户头像用*/
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the static list of already-faded URIs, so the next instance of the page fades
		// the avatar in again.
		AnimateFirstDisplayListener.displayedImages.clear();
	}


	/**账号相关*/
	private TextView tv_account;
    private TextView tv_phone;	//电话
    private TextView tv_true_name;	//真实姓名
    private TextView tv_id_card;	//身份证
    private ImageView account_hade_iv;//头像
    
    /**
     * 填充账号信息
     */
    private void initData() {
    	//获取本地数据填充到页面
    	String account = (String) Util_sharedPreferences.getParam(this, "account_name", "");
    	String tel = (String) Util_sharedPreferences.getParam(this, "account_tel", "");
		String cn_name = (String) Util_sharedPreferences.getParam(this, "cn_name", "");
		String identification = (String) Util_sharedPreferences.getParam(this, "identification", "");
		String resourceurl = (String) Util_sharedPreferences.getParam(this, "resource_url", "");
		// With no stored account name the phone number stands in as the account label; both pass
		// through Utils.getBaseTel before display.
		if(TextUtils.isEmpty(account)){
			tv_account.setText(Utils.getBaseTel(tel));
		}else{
			tv_account.setText(Utils.getBaseTel(account));
		}
		
		tv_phone.setText(Utils.getBaseTel(tel));
		tv_true_name.setText(cn_name);
		tv_id_card.setText(identification);
		// The stored resource_url is a path appended to NetConfig.HEAD_URL_BASE; when it is empty
		// only the base URL is requested, and a failed load shows the default icon set in options.
		ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE+resourceurl, account_hade_iv, options, animateFirstListener);
		
    }
	
	private void initView() {
		rl_modify_head = (RelativeLayout) findViewById(R.id.rl_modify_head);
		rl_modify_account = (RelativeLayout) findViewById(R.id.rl_modify_account);
		tv_modify_tel = (RelativeLayout) findViewById(R.id.tv_modify_tel);
		//姓名
		tv_modify_true_name = (RelativeLayout) findViewById(R.id.tv_modify_true_name);
		rl_modify_id_card = (RelativeLayout) findViewById(R.id.rl_modify_id_card);
		
		// The head row opens the picture dialog, while the four other rows share
		// modifyClickListener, which branches on the clicked view's id.
		rl_modify_head.setOnClickListener(choiceHeadClickListener );
		rl_modify_account.setOnClickListener(modifyClickListener );
		tv_modify_tel.setOnClickListener(modifyClickListener );
		tv_modify_true_name.setOnClickListener(modifyClickListener );
		rl_modify_id_card.setOnClickListener(modifyClickListener );
		
		
		account_hade_iv = (ImageView) findViewById(R.id.account_hade_iv);//头像
	    tv_account = (TextView) findViewById(R.id.tv_account);//账号
	    tv_phone = (TextView) findViewById(R.id.tv_phone);	//电话
	    tv_true_name = (TextView) findViewById(R.id.tv_true_name);	//真实姓名
	    tv_id_card = (TextView) findViewById(R.id.tv_id_card);	//身份证
		
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		
		rl_set.setOnClickListener(this);
		
	}
	
	/**
	 * 修改头像
	 */
	private View.OnClickListener choiceHeadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changeHeadIcon();
		}
	};
	
	
	/**
	 * 修改姓名，身份证（已验证的不可修改）
	 */
	private View.OnClickListener modifyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read on each click rather than cached, so the edit lock follows whatever is stored
			// at that moment.
			String cn_name = (String) Util_sharedPreferences.getParam(AccountMsgActivity.this, "cn_name", "");
			String identification = (String) Util_sharedPreferences.getParam(AccountMsgActivity.this, "identification", "");
			switch (v.getId()) {
			case R.id.tv_modify_true_name:
				
				// The name can be edited only while none is stored; once one is saved it counts as
				// verified and only a toast is shown. The ID card branch below follows the same
				// rule.
				if(TextUtils.isEmpty(cn_name)){
					Intent intent2 = new Intent();
					intent2.setClass(AccountMsgActivity.this, ModifyAccountActivity.class);
					intent2.putExtra("MODIFY_TAG", "cn_name");
					startActivity(intent2);
				}else{
					Toast.makeText(AccountMsgActivity.this, "姓名已验证,不可修改", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.rl_modify_id_card:
				
				if(TextUtils.isEmpty(identification)){
					Intent intent3 = new Intent();
					intent3.setClass(AccountMsgActivity.this, ModifyAccountActivity.class);
					intent3.putExtra("MODIFY_TAG", "id_card");
					startActivity(intent3);
				}else{
					Toast.makeText(AccountMsgActivity.this, "身份证已验证,不可修改", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// Account and phone share one branch with no lock; MODIFY_TAG tells
			// ModifyAccountActivity which field to edit, "tel" for the phone row and "account"
			// otherwise.
			case R.id.rl_modify_account:
			case R.id.tv_modify_tel:
				Intent intent4 = new Intent(AccountMsgActivity.this, ModifyAccountActivity.class);
				intent4.putExtra("MODIFY_TAG", v.getId() == R.id.tv_modify_tel ? "tel" : "account");
				startActivity(intent4);
				break;
			default:
				break;
			}
		}
	};
	
	//取消
	public void cancle(View v){
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_set:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}	
	
	
	
	/**
	 * 修改头像
	 */
	private void changeHeadIcon(){
		// Index 0 opens the gallery and index 1 the camera; the order of items must match the
		// check on item in the listener.
		final CharSequence[] items = { "相册", "拍照" };  
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")  
               .setItems(items, new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int item) {  
                       if (item == 0) {  
                        //打开手机中的相册 
                           Intent innerIntent = new Intent(Intent.ACTION_PICK);
                           innerIntent.setType("image/*");  
                           AccountMsgActivity.this.startActivityForResult(innerIntent, PHOTO_REQUEST_GALLERY);  
                        } else {  
                         //调用系统相机
                           Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //判断是否挂载了SD卡
                           String storageState = Environment.getExternalStorageState();   
                           // The camera writes its full-size image into tempFile through
                           // EXTRA_OUTPUT, so the capture is started only when external storage is
                           // mounted.
                           if(storageState.equals(Environment.MEDIA_MOUNTED)){
                        	   //创建临时文件
                        	   tempFile = new File(Environment.getExternalStorageDirectory(),
                                 		    PHOTO_FILE_NAME); 
                        	    Uri imageFileUri = Uri.fromFile(tempFile);
                        	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                        	    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                           }else{
                        	   Toast.makeText(AccountMsgActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                           } 

                       }  
                   }  
               }).create();  
         dlg.show(); 
	}
	   @Override
       public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);

           // Gallery and camera results both go to crop; only the crop result carries a bitmap
           // back to this page.
           if (requestCode == PHOTO_REQUEST_GALLERY) {
               if (data != null) {
                   // 得到图片的全路径
                   Uri uri = data.getData();
                   Log.i("path", "" + data.getData());
                   crop(uri);
               }
           } else if (requestCode == PHOTO_REQUEST_CAREMA) {
               String storageState = Environment.getExternalStorageState();   
               if(storageState.equals(Environment.MEDIA_MOUNTED)){
                   // Crops the file the camera wrote to, which was chosen when the capture was
                   // launched.
                   crop(Uri.fromFile(tempFile));
                   Log.i("path", tempFile.getPath());
               }else{
            	   Toast.makeText(AccountMsgActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
               }

           } else if (requestCode == PHOTO_REQUEST_CUT) {
               if (data != null) {
                   // Because crop asked for return-data, the 250x250 result comes back as a
                   // Parcelable bitmap in the "data" extra, not as a file.
                   Bitmap bitmap = data.getParcelableExtra("data");
                   account_hade_iv.setImageBitmap(bitmap);
                   try {
                     //调用图片存储方法
                       saveBitmap(bitmap);
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
             //删除拍照生成的临时文件
               try {
                   // Runs after every crop result, with or without data, so the camera's temp file
                   // is removed once a crop round ends.
                   if (tempFile != null && tempFile.exists()) {
                       tempFile.delete();
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       }
       	/**
	 * 返回系统裁剪应用
	 * @param uri
	 */
	private void crop(Uri uri) {  
       // 裁剪图片意图    
       Intent intent = new Intent("com.android.camera.action.CROP");  
       // Uses the system crop action. Its extras ask for a square 1:1 frame scaled to 250x250 JPEG
       // with face detection off, returned inline.
       intent.setDataAndType(uri, "image/*");  
       intent.putExtra("crop", "true");  
       // 裁剪框的比例，1：1    
       intent.putExtra("aspectX", 1);  
       intent.putExtra("aspectY", 1);  
       // 裁剪后输出图片的尺寸大小    
       intent.putExtra("outputX", 250);  
       intent.putExtra("outputY", 250);  
       intent.putExtra("outputFormat", "JPEG");// 图片格式    
       intent.putExtra("noFaceDetection", true);// 取消人脸识别    
       intent.putExtra("return-data", true);  
       // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT 
       startActivityForResult(intent, PHOTO_REQUEST_CUT);  
   }  
   
   /**
	 * 保存图片文件到文件夹并上传
	 * @param bitmap
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap) throws IOException {  

       String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_FILE_Dir;  
       File filePicDir = new File(savePath);  

       if (!filePicDir.exists()) {  
           filePicDir.mkdirs();  
       }  

       // Fixed file name, so each new avatar overwrites the previous local copy instead of piling
       // up files.
       imageName = "zero_sutdent_head" + FILE_EXTENSION_JPEG;  
       imageFile = new File(filePicDir, imageName);  

       if (!imageFile.exists()) {  
           try {  
               imageFile.createNewFile();  
           } catch (IOException e) {  
               e.printStackTrace();  
           }  
       }  
       // The file is fully written and closed before upLoadHead attaches it as the multipart
       // picFile part.
       saveImageToFile(bitmap, imageFile);  
       upLoadHead(imageFile);
       
   }  
   /** 
    * 保存图片文件到SDcard中 
    * @param bitmap 
    * @param imageFile 
    */ 
   private void saveImageToFile(Bitmap bitmap, File imageFile) {               
       FileOutputStream fileOutputStream = null;  
       try {  
           fileOutputStream = new FileOutputStream(imageFile);  
       } catch (IOException e) {  
           e.printStackTrace();  
       }   
       // Quality 100 is the highest JPEG setting; compress writes straight into the stream opened
       // above.
       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);  
       try {  
           fileOutputStream.flush();  
       } catch (IOException e) {  
           e.printStackTrace();  
       }  
       try {  
           fileOutputStream.close();  
       } catch (IOException e) {  
           e.printStackTrace();  
       }  
   }  
   /**上传头像图片**/
   private void upLoadHead(File file) {
	    // isType 为 1：上传自己的头像
		String traineruserid = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject(); // 盛放数据
		try {
			json.put("userId", traineruserid);
			json.put("isType", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON travels as a single form field named "pars" next to the file part.
		params.add("pars", json.toString());
		
		try {
			params.put("picFile", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.UPLOAD_HEAD, params, new AsyncHttpResponseHandler() {

			@Override //成功获取Json后回调
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG,statusCode+":"+(new String(responseBody)));
				try {
					ResponseParser responseParser = new ResponseParser(new String(responseBody));
					// On a true flag getDate holds the new image path. It is saved as resource_url
					// so later calls to initData show it too, and it is displayed at once.
					if (responseParser.getFlag()) {
						//将本地头像修改
						String result = responseParser.getDate();//头像地址
						Util_sharedPreferences.setParam(AccountMsgActivity.this, "resource_url", result);
						ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE+result, account_hade_iv, options, animateFirstListener);
						Log.i(TAG, "头像地址:"+NetConfig.HEAD_URL_BASE+(new String(responseBody)));
					}else{
						Toast.makeText(AccountMsgActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
			}
		});
   }
   
   /*
	 * 图片加载回调监听，首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so it outlives one activity instance; Collections.synchronizedList guards each
		 * list call. A URI already in the list is shown without the fade.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first completed load of a URI fades in over 500 ms; later loads of the same
				// URI, such as when onResume reloads the avatar, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
