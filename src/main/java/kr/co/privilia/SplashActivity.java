/*
 * Shows a splash screen that adds a home-screen shortcut once, registers for GCM push on first
 * launch, and then asks a server for the newest app version code. Two shared-preference flags,
 * "isShortcut" and "INSTALL", make the shortcut and the registration one-time steps. Both launch
 * paths end in chk_version. If the server reports a higher version code, a dialog that cannot be
 * dismissed sends the user to the market page. Otherwise, or when the request fails, MainActivity
 * opens after three seconds and receives the "target" extra.
 */
package kr.co.privilia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	ProgressDialog mProgress;
	private SharedPreferences pref;
	private Boolean setupchk  = false;
	private Boolean isShortcut  = false;
	public static final String TAG = "privilia";
	public static final String PROJECTID = "YOUR_GCM_SENDER_ID"; //구글 API프로젝트 ID
	String regId;
	String myPhone;

	final Activity activity = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		pref = this.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		// This is false on a fresh install, so onCreate takes the registerGcm path, which calls
		// chk_version itself.
		setupchk = pref.getBoolean("INSTALL", false);
		isShortcut = pref.getBoolean("isShortcut", false);
		
		//숏컷 생성
		if(!isShortcut){
			addShortcut(this);
		}
		
		//최초 설치된 아이라면 push토큰 등록
		if(!setupchk){
			registerGcm();//gcm등록
			
			// The flag is saved as soon as registerGcm returns, so the next launch goes straight
			// to chk_version.
			Editor edit = pref.edit();
			edit.putBoolean("INSTALL", true);
			edit.commit();//저장
		}else{
			//체크 버전 실행
			chk_version();
		}

	}
 	
 	//splash screen 딜레이 3초
 	private void initialize(){
 		//스플래쉬 화면 3초지연 
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				// The extra is passed on unchanged and is null when the launcher started this
				// activity.
				String target = getIntent().getStringExtra("target");
				intent.putExtra("target", target);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		};
		// handleMessage ignores the message code 0 and runs once, 3000 ms after this call.
		handler.sendEmptyMessageDelayed(0, 3000);
 	}
 	
	//GCM등록
	public void registerGcm() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		//기기 등록 ID 추출
		regId = GCMRegistrar.getRegistrationId(this);
		// An empty registration ID means the device is not yet registered, so registration is
		// requested with the sender ID.
		if ("".equals(regId)) {
			//프로젝트 번호로 GCM 등록
			GCMRegistrar.register(this, PROJECTID);
		}
		
		chk_version();
	}
	
	//숏컷 생성
	private void addShortcut(Context context) {
		//Action.MAIN 과 Category.LAUNCHER로 이 액티비티를 여는 바로가기를 홈 화면에 추가한다
        Intent targetIntent= new Intent(Intent.ACTION_MAIN);
        targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // getClass() is SplashActivity here, so the shortcut reopens this splash screen.
        targetIntent.setClassName(context, getClass().getName());
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(context, R.drawable.icon));
        // A false "duplicate" extra asks the launcher not to add a second icon with the same name.
        intent.putExtra("duplicate", false);
        
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
        
        // The flag is saved after the broadcast is sent, whether or not the launcher created the
        // shortcut.
        Editor edit = pref.edit();
        edit.putBoolean("isShortcut", true);
        edit.commit();//저장
    }

	//버전업 체크
	private void chk_version(){
		String version_url = getString(R.string.version_url);
		final AsyncHttpClient client = new AsyncHttpClient();

		client.get(version_url, new JsonHttpResponseHandler(){
			//앱버전비교
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject res) {
				int version = 0;
				try{
					// If the lookup fails, version stays 0, and the check below then skips the
					// update prompt.
					version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
				}catch (NameNotFoundException e) {}

				String resVer = null;
				int newVersion = 0;
				
				try {
					resVer = res.getString("appversion");
				} catch (JSONException e) {}
				
				// A missing or empty "appversion" leaves newVersion at 0, so no prompt is shown.
				if(resVer != null && !resVer.isEmpty()){
					newVersion = Integer.parseInt(resVer);
				}
				
				// For example, installed 5 and server "7" shows the dialog, while server "5" or
				// "3" goes on to initialize.
				if(newVersion>version && newVersion!=0 && version!=0){
					//다이얼로그 보여주기
					mProgress= new ProgressDialog(activity);
					mProgress.setTitle(getString(R.string.not_version_title));
					mProgress.setMessage(getString(R.string.not_version_content));
					// With the dialog not cancelable, its single button is the only way to leave
					// it.
					mProgress.setCancelable(false);
					mProgress.setButton(getString(R.string.not_version_btn), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_url)));
							startActivityForResult( intent, 1 );
							// Finishing here keeps the splash screen from going on to
							// MainActivity.
							finish();
						}
					});
					mProgress.show();
				}else{
					initialize();
				}
				
				super.onSuccess(code, headers, res);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
				// Network and HTTP errors still lead to MainActivity, so a failed check never
				// blocks startup.
				initialize();
				
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The library reports no response and bad JSON in this form
				onFailure(statusCode, headers, (String) null, throwable);
			}

		});
	}
	
}
