/*
 * Starts the system camera or the image picker for a given request code, and prepares where the
 * camera writes its photo. On API levels above P it inserts an empty MediaStore image row and
 * passes that Uri as EXTRA_OUTPUT. On older levels it creates a timestamped .jpg in the first
 * usable of several directories and wraps it as a FileProvider Uri. The chosen output Uri stays in
 * gCameraUri, so the result handler can read it back through getCameraUri once the camera returns.
 */
package com.sdk.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.AppActivity;
import org.cocos2dx.lib.FileProviderUtils;

public class CameraUtils 
{
    private static String TAG = "CameraUtils";
    /**
     * Overwritten by each launchCamera call and never cleared, so after an album pick it still
     * holds the last camera Uri.
     */
    private static Uri gCameraUri = null; //暂时存放的 相机 UriID
    private static File gTempImageFile = null; //相机的 低版本下的照片 存放的File 变量

    //获取到当前最新的上下文
	public static Activity getActivity()
	{
		// Fetched fresh on every call rather than cached, so each method works against the current
		// AppActivity instance.
		return AppActivity.getInstance();
	}

    /**
     * 图片路径在 手机自带相册 相册中显示 管理
     */
    private static Uri createCameraUri() {
        // Inserting empty ContentValues creates a new image row and returns its content Uri for
        // the camera to fill. The external table is used only when the storage state is exactly
        // MEDIA_MOUNTED; insert may also return null.
        Uri uri = null;
        ContentResolver resolver = getActivity().getContentResolver();
        final boolean mounted = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        ContentValues values = new ContentValues();
        if (mounted){
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = resolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    private static File createCameraTempImageFile() {
        // Second resolution: two launches within the same second get the same name, and
        // createNewFile then leaves the existing file in place.
        String _timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File _tempDir = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (_tempDir == null) {
            // Used only when the public Pictures directory is unavailable; it falls back to
            // DCIM/Camera under the external storage root.
            _tempDir = new File(Environment.getExternalStorageDirectory(), File.separator+"DCIM"+File.separator+"Camera"+File.separator);
        }

        if (!_tempDir.exists() || !_tempDir.isDirectory())
        {
			// Each fallback is tried only when the previous directory could not be created or does
			// not exist: app external files, then app internal files, then a hand-built cache path
			// under the package name.
			if (!_tempDir.mkdirs())
			{
				_tempDir = getActivity().getExternalFilesDir(null);
				if (_tempDir == null || !_tempDir.exists())
				{
					_tempDir = getActivity().getFilesDir();
					if (_tempDir == null || !_tempDir.exists())
					{
						String cache = File.separator+"data"+File.separator+"data"+File.separator+getActivity().getPackageName()+File.separator+"cache"+File.separator;
						_tempDir =  new File(cache);
						if (!_tempDir.exists())
						{
							_tempDir.mkdirs();
						}
					}	
				}
			}
        }
        
        File _file = null;
        try {
        	_file = new File(_tempDir, File.separator+_timeStamp + ".jpg");
			_file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			_file =  null;
		}

    	// A second attempt is made in the app's external Pictures directory whenever the first
    	// file is missing; null is returned if that directory is null or if createNewFile throws.
    	if (_file == null || !_file.exists())
        {
        	_tempDir = getActivity().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        	if (_tempDir == null)
        	{
        		return null;
        	}
        	if (!_tempDir.exists())
        	{
        		_tempDir.mkdir();
        	}	
        	_file = new File(_tempDir, File.separator+_timeStamp + ".jpg");
        	
        	try {
        		_file.createNewFile();
    		} catch (IOException e) {
    			e.printStackTrace();
    			_file =  null;
    		}
        }
        
        return _file;
    }

    public static Uri getCameraUri() 
    {
        return gCameraUri;
    }

    /**
     * _requestCode is handed back in onActivityResult, and SDKPhoto routes on it.
     */
    public static void launchCamera(int _requestCode) 
    {
        //----- put the real photo/album path into intent
        Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (_intent.resolveActivity(getActivity().getPackageManager()) != null)
        {
			// API 29 and up take the MediaStore route; lower levels write to a real file.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
			{
				gCameraUri = createCameraUri();
				_intent.putExtra(MediaStore.EXTRA_OUTPUT, gCameraUri);
				// Lets the camera app write into the MediaStore row that this app created.
				_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getActivity().startActivityForResult(_intent, _requestCode);

			} else {

				gTempImageFile = createCameraTempImageFile();
				if (gTempImageFile != null && gTempImageFile.exists()) 
				{
			    	//-----change the file path into Uri path	
			    	gCameraUri = FileProviderUtils.uriFromFile(getActivity(), gTempImageFile);	
					_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					_intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, gCameraUri);
					getActivity().startActivityForResult(_intent, _requestCode);
				
				}
				else 
				{
					// Shown when no temp file could be created; [1] below means that no app
					// handles ACTION_IMAGE_CAPTURE.
					Toast.makeText(getActivity(), "相机咱不可用[0]", Toast.LENGTH_SHORT).show();
				}
			}

        }
        else 
        {
			Toast.makeText(getActivity(), "相机咱不可用[1]", Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * The picker returns the chosen Uri in the result Intent's data, so no output Uri is prepared
     * here and gCameraUri is untouched.
     */
    public static void launchAlbum(int _requestCode) 
    {
        Intent _intent = new Intent(Intent.ACTION_GET_CONTENT);
        _intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        getActivity().startActivityForResult(_intent, _requestCode);
    }

}
