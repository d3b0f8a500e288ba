/*
 * Runs the pick-and-crop photo flow for the script side. cropImg stores the output path, size and
 * type, then asks for permissions. When they are granted, it posts a message whose id
 * handleMessage turns into an album or camera launch, reusing that id as the request code.
 * onActivityResult sends the picked or captured Uri through uCrop, which writes to mCropUri. When
 * uCrop returns, the stored path and type are passed to Lua. saveImgToAlbum separately copies a
 * file to the external storage root and registers it with MediaStore.
 */
package com.sdk.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mylhyl.acp.AcpListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.AppActivity;
import org.cocos2dx.lib.FileProviderUtils;
import org.cocos2dx.lib.service.SDKClass;
import org.cocos2dx.qp.R;

public class SDKPhoto extends SDKClass
{
	private static String TAG = "SDKPhoto";
	/**
	 * 0 selects the album, any other value the camera (see cropImg); it is echoed back to Lua as
	 * "type".
	 */
	private int mCropType = 0;
	/**
	 * mOutWidth and mOutHeight pick the crop aspect ratio and cap the result size in
	 * getCropImageIntent.
	 */
	private int mOutWidth = 0;
	private int mOutHeight = 0;
	private String mCropPath = "";
	/**
	 * File Uri of mCropPath, used as uCrop's destination, so the cropped image ends up at the path
	 * reported to Lua.
	 */
	private Uri mCropUri = null;
	private String mSaveToAlbumPath = "";

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
        switch (msg.what)
        {
			// The message id is reused as the request code, so onActivityResult can switch on the
			// same constants; other ids are ignored here.
			case SDKConstant.MESSAGE_HANDLER_PHOTO: CameraUtils.launchAlbum(msg.what); break;
			case SDKConstant.MESSAGE_HANDLER_CAMERA: CameraUtils.launchCamera(msg.what); break;
        }
	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		super.onActivityResult(_requestCode, _resultCode, _data);

		switch (_requestCode)
		{
			case SDKConstant.MESSAGE_HANDLER_PHOTO:
				// no data when the album picker was cancelled
				if (_data != null && _data.getData() != null) {
					getCropIntentForAlbum(_data).start(AppActivity.getInstance());
				}
				break;
			case SDKConstant.MESSAGE_HANDLER_CAMERA:
				// no camera Uri when the process was started again since the camera opened
				if (CameraUtils.getCameraUri() != null) {
					getCropIntentForCamera(CameraUtils.getCameraUri()).start(AppActivity.getInstance());
				}
				break;
			case UCrop.REQUEST_CROP: {

				// Built from the fields stored by cropImg, not from _data or _resultCode; the
				// cropped image is whatever sits at mCropPath.
				HashMap<String, Object> retMap = new HashMap<>();
				retMap.put("ret", 0);
				retMap.put("file", mCropPath);
				retMap.put("type", mCropType);
				AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_PHOTO_CROP, retMap);

			} break;
		}
	}

	private boolean isDownloadsDocument(Uri _uri) {
		return "com.android.providers.downloads.documents".equals(_uri.getAuthority());
	}

	private boolean isExternalStorageDocument(Uri _uri) {
		return "com.android.externalstorage.documents".equals(_uri.getAuthority());
	}

	private boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	private boolean isMediaDocument(Uri _uri) {
		return "com.android.providers.media.documents".equals(_uri.getAuthority());
	}

	/**
	 * Projects only the "_data" column and returns its value from the first row. It returns null
	 * when the cursor is null or empty, and the finally block closes the cursor even if
	 * getColumnIndexOrThrow throws.
	 */
	private static String getDataColumn(Context _context, Uri _uri, String _selection, String[] _selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = {
				column
		};

		try {
			cursor = _context.getContentResolver().query(_uri, projection, _selection, _selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(columnIndex);
			}
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/*
	*@decription 兼容新系统 获取 手机 图片路径
	*@param context
	*@return java.lang.String
	*/
	private String getPicturePath(final Context _context, final Uri _uri) {
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		if (isKitKat && DocumentsContract.isDocumentUri(_context, _uri)) {
			if (isExternalStorageDocument(_uri)) {
				final String docId = DocumentsContract.getDocumentId(_uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				// Volumes other than "primary" fall through to the final null.
				if ("primary".equalsIgnoreCase(type)) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			else if (isDownloadsDocument(_uri)) {

				final String id = DocumentsContract.getDocumentId(_uri);

				// The downloads document id is used as a numeric row id; newer systems also give
				// ids such as "msf:42", which have no path here.
				if (!TextUtils.isDigitsOnly(id)) {
					return null;
				}
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				return getDataColumn(_context, contentUri, null, null);
			}
			else if (isMediaDocument(_uri)) {

				final String docId = DocumentsContract.getDocumentId(_uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				switch (type) {
				case "image":
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					break;
				case "video":
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					break;
				case "audio":
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					break;
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[]{
						split[1]
				};

				return getDataColumn(_context, contentUri, selection, selectionArgs);
			}
		}
		else {

			if ("content".equalsIgnoreCase(_uri.getScheme())) {

				if(isGooglePhotosUri(_uri)) {
					// For that authority the last path segment is returned as the path, with no
					// query.
					return _uri.getLastPathSegment();
				}

				return getDataColumn(_context, _uri, null, null);
			}
			else if ("file".equalsIgnoreCase(_uri.getScheme())) {
				return _uri.getPath();
			}
		}

		return null;
	}

	private UCrop getCropIntentForCamera(Uri _cameraUri)
	{
		// The captured Uri is handed to uCrop unchanged, with no path lookup.
		return getCropImageIntent(_cameraUri);
	}

	private UCrop getCropIntentForAlbum(Intent _data)
	{
		Context context = getContext();
		Uri uri = _data.getData();

		String path = getPicturePath(context, uri);

		// The resolved path is wrapped again as a FileProvider Uri to give uCrop its input; with no
		// path, uCrop reads the picked Uri itself.
		return getCropImageIntent(path == null ? uri : FileProviderUtils.uriFromFile((Activity)context, new File(path)));
	}

	private boolean checkAspectXY(int _x, int _y)
	{
		// True when the output size has the aspect _x:_y, i.e. mOutWidth * _y equals
		// mOutHeight * _x. When both sizes are zero every check passes.
		return mOutWidth * _y == mOutHeight * _x;
	}

    private UCrop getCropImageIntent(Uri _uri)
    {
		// The first preset that matches the output size wins. For example, 600x400 matches 3:2.
		// Otherwise, widths of 1200 or more pass 0:0. Any other width uses
		// 100:round(height/width*100), so 500x300 matches no preset and gives 100:60.
		int x = 0, y = 0;
		if (checkAspectXY(1, 1)) {
			x = 1; y = 1;
		} else if (checkAspectXY(3, 2)) {
			x = 3; y = 2;
		} else if (checkAspectXY(2, 3)) {
			x = 2; y = 3;
		} else if (checkAspectXY(3, 4)) {
			x = 3; y = 4;
		} else if (checkAspectXY(4, 3)) {
			x = 4; y = 3;
		} else if (checkAspectXY(16, 9)) {
			x = 16; y = 9;
		} else if (checkAspectXY(9, 16)) {
			x = 9; y = 16;
		} else if (mOutWidth >= 1200) {
			x = 0;
			y = 0;
		} else {
			x = 100; y = Math.round((mOutHeight*1.0f/mOutWidth)*x);
		}

		// The source is read from _uri and the result is written to mCropUri, capped at mOutWidth
		// x mOutHeight.
		UCrop uCrop = UCrop.of(_uri, mCropUri)
				.withAspectRatio(x, y) //裁剪框宽高比
				.withMaxResultSize(mOutWidth, mOutHeight);  //裁剪框大小

		UCrop.Options options = new UCrop.Options();
		options.setToolbarTitle("Crop");
		uCrop.withOptions(options);
		return uCrop;
    }

	private String[] getPermissions(Integer _cameraType) {
		// Only type 1 adds CAMERA; every other value requests read storage alone.
		if (_cameraType == 1) {
			return new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA
			};
		} else {
			return new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
		}
	}

	public void cropImg(String _cropPath, Integer _cameraType, Integer _width, Integer _height)
	{
		// These fields must be set before the permission request, because the handler, result and
		// crop steps read them later, after this method has returned.
		mCropType = _cameraType;
		mCropPath = _cropPath;
		mOutWidth = _width;
		mOutHeight = _height;
		mCropUri = Uri.fromFile(new File(mCropPath));

		AppActivity.getInstance().checkPermission(getPermissions(_cameraType), new AcpListener() {
			@Override
			public void onGranted() {
				Message message = new Message();
				// Type 0 opens the album and any other type opens the camera, through
				// handleMessage.
				message.what = mCropType == 0 ? SDKConstant.MESSAGE_HANDLER_PHOTO : SDKConstant.MESSAGE_HANDLER_CAMERA;
				AppActivity.sendMessage(message);
			}

			@Override
			public void onDenied(List<String> permissions) {
			}
		}, R.string.permission_image);
	}

	public void saveImgToAlbum(final String path) {
		mSaveToAlbumPath = path;
		AppActivity.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new AcpListener() {
			@Override
			public void onGranted() {
				String fileName = System.currentTimeMillis()+".jpg";
				String tempfile = Environment.getExternalStorageDirectory() + "/" + fileName;
				try (FileInputStream inputStream = new FileInputStream(path);
					 FileOutputStream outputStream = new FileOutputStream(tempfile)) {
					byte[] b = new byte[1024];
					int n;
					while ((n = inputStream.read(b)) != -1) {
						outputStream.write(b, 0, n);
					}
					inputStream.close();
					outputStream.flush();
					outputStream.close();

					MediaStore.Images.Media.insertImage(AppActivity.getInstance().getContentResolver(), tempfile, fileName,
							null);
					AppActivity.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tempfile)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDenied(List<String> permissions) {}
		}, R.string.permission_saveimg);
	}
}
